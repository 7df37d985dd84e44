/*
 * Home screen that shows a grid of nine images. Tapping one opens MainActivity with the tapped
 * index under "position" and shows an interstitial ad. onCreate sets up StartApp ads, loads promo
 * items from apiUrl and starts push registration. Resume and pause are forwarded to the ad and
 * session-tracking libraries, and onDestroy cancels any pending server-registration task.
 */
package xray.scanner.prank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dralafen.AppPromoDialog;
import com.google.android.gcm.GCMRegistrar;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tracking.session.SessionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity {

	
    /**
     * Array order fixes grid order, so the "position" sent on a tap is an index into this array;
     * for example, tapping the third cell sends 2, which maps to i3.
     */
    static final int[] imageIds = new int[]{
            R.drawable.i1,
            R.drawable.i2,
            R.drawable.i3,
            R.drawable.i4,
            R.drawable.i5,
            R.drawable.i6,
            R.drawable.i7,
            R.drawable.i8,
            R.drawable.i9,
    };

	
	private GridView gridView;
	private SimpleAdapter gridAdapter;
	private AppPromoDialog promoManager;

	
	private String apiUrl="http://promo.example/api/i.php?cid=004003";
	private Intent launchIntent;
	/**
	 * Built during field initialisation with this activity, before onCreate runs.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Initialised before the splash and slider calls below use the SDK.
StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
StartAppAd.showSplash(this, savedInstanceState);
        setContentView(R.layout.activity_main_img);
        StartAppAd.showSlider(this);
        promoManager=new AppPromoDialog(this,apiUrl);
    	promoManager.loadItems();
        registerForPush();
 // One intent is reused for every tap, and putExtra overwrites "position" each time, so only the
 // latest index is carried.
 launchIntent = new Intent(this, MainActivity.class); 
 

		
		   gridView=findViewById(R.id.gd);
		   // Each row is a one-entry map. SimpleAdapter pairs from and to by index, binding key
		   // "image" to the view R.id.img in item_img.
		   ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(imageIds.length);
		   Map<String, Object> m;
		   for(int i = 0; i < imageIds.length; i++) {
		      m = new HashMap<String, Object>();
		      m.put("image", imageIds[i]);
		      data.add(m);
		   }
		    
		   String[] from = { "image" };  
		   int[] to = { R.id.img };      
		    	    
		   gridAdapter = new SimpleAdapter(this, data, R.layout.item_img, from, to);
		   gridView.setAdapter(gridAdapter);
		   
		   gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				launchIntent.putExtra("position", position);
				startActivity(launchIntent);
 // The ad is shown after MainActivity is started, then loadAd fetches the next one for a later
 // tap.
 startAppAd.showAd();
  startAppAd.loadAd();  
			}});

    }
    /**
     * Set only while a server registration runs and cleared in onPostExecute, so null means
     * nothing is pending.
     */
    private AsyncTask<Void, Void, Void> gcmTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gcmTask != null) {
            gcmTask.cancel(true);
        }
// Any exception from the GCM teardown is caught and ignored, so onDestroy still returns normally.
try{
        GCMRegistrar.onDestroy(this);
    }
    catch(Exception e)
    {
    	
    }}

    @Override
    public void onResume() {
        super.onResume();
startAppAd.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
startAppAd.onPause();

        SessionTracker.onPause(this);
    }
    public void registerForPush() 
    {
    	
		// Registration runs only when the com.google.android.gsf package is present. Otherwise no
		// push setup happens at all.
		if (new BrowserChecker().isPackageInstalled("com.google.android.gsf", this))
		{		    
    		    
    			
    			
            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(this);

            // Check if regid already presents
            if (regId.equals("")) {
                // Registration is not present, register now with GCM
                GCMRegistrar.register(this, new String[] { "YOUR_GCM_SENDER_ID"});

            }
            else
            {
                // Captured so the anonymous task can pass the activity, since this inside it
                // refers to the task.
                final Context context = this;
                
                gcmTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs on a background thread because registerOnServer is called from
                        // doInBackground.
                        if (!DeviceRegistry.registerOnServer(context, regId)) {
                            // Registering with the app server failed,
                            // so we need to unregister the device
                            // from GCM - the app will try to register again when
                            // it is restarted.

                            GCMRegistrar.unregister(context);
                        }                        
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        gcmTask = null;
                    }

                };

                gcmTask.execute(null, null, null);
            }
		}		    

    }
    /**
     * super is not called, so back only shows the promo dialog and does not finish the activity
     * here.
     */
    public void onBackPressed() {
    	promoManager.show();
}}
