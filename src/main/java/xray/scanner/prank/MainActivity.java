/*
 * Reads the tile index from the launching intent and shows that entry of StartActivity's shared
 * image table.
 */
package xray.scanner.prank;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The scan screen: shows the picture of the tile that StartActivity passed as the intent's
 * "position" extra.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageView picture = findViewById(R.id.picture);
        // A missing extra gives index 0, the first picture; an index outside imageIds throws
        // ArrayIndexOutOfBoundsException.
        picture.setImageResource(StartActivity.imageIds[getIntent().getIntExtra("position", 0)]);
    }
}
