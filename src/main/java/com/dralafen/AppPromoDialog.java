/*
 * Shows a dialog with a grid of promoted entries fetched from a server, plus buttons to share this
 * app, open its store page or close the host activity. loadItems starts a background thread that
 * POSTs to the static server URL, parses the JSON array reply and fills the shared synchronized
 * items list. show() copies whatever that list holds at call time into a new GridAdapter, so
 * calling it before the fetch ends shows fewer or no entries; the grid is not refreshed
 * afterwards. Tapping a cell opens the entry's URL, through the store app when its type is
 * "market".
 */
package com.dralafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xray.scanner.prank.R;

public class AppPromoDialog {

    // The fetch thread fills this list while show() and item taps read it on the main thread.
    private List<ItemInfo> items = Collections.synchronizedList(new ArrayList<ItemInfo>());

    private Context context;
    /**
     * Static, so every constructor call replaces the URL that any FetchThread reads when it posts,
     * including a thread started by an earlier instance that has not posted yet.
     */
    private static String serverUrl;

    private Dialog dialog;

    /**
     * Appended only to non-"market" URLs on tap; the empty default leaves them unchanged.
     */
    public static String urlSuffix = "";

    public AppPromoDialog(Context context, String serverUrl){
        this.context = context;
        AppPromoDialog.serverUrl = serverUrl;
    }

    public void loadItems() {
        // ImageLoader.downloadDrawable caches image files in this Temp folder; mkdir creates only
        // the last path level, and its result is not checked.
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/Temp/");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        new FetchThread().start();
    }

    public void show(){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        GridView gridView = v.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes items directly, which lines up with the grid because show()
                // added the items in list order.
                if (items.get(i).getType().equals("market")) {
                    try {
                        Uri uri = Uri.parse(items.get(i).getUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // The explicit class pins the intent to the store app; if that activity is
                        // missing, startActivity throws and the empty catch turns the tap into a
                        // no-op.
                        it.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        // For example, a url ending in "?id=7" with urlSuffix "&s=1" opens
                        // "...?id=7&s=1".
                        Uri uri = Uri.parse(items.get(i).getUrl() + urlSuffix);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    } catch (Exception e){

                    }

                }

            }
        });

        GridAdapter gridAdapter = new GridAdapter(context, gridView);
        gridView.setAdapter(gridAdapter);
        gridAdapter.clear();
        // Holding the list's own lock keeps FetchThread's clear and add calls from changing the
        // size between size() and get(i).
        synchronized (items) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                gridAdapter.addItem(items.get(i).getName(),items.get(i).getDesc(),items.get(i).getImg(),
                        items.get(i).getPoints());
            }
        }
        gridAdapter.notifyDataSetChanged();

        // The button listeners read this field when clicked, so it must be assigned before show()
        // returns.
        dialog = new Dialog(context, R.style.processDialog);
        Button button4 = v.findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareApp();
            }
        });

        Button button1 = v.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Requires the context passed to the constructor to be an Activity; any other
               // context throws ClassCastException after the dialog closes.
               dialog.dismiss();
               ((Activity) context).finish();
            }
        });

        Button button3 = v.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openMarket();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(v);
        // The final state is cancelable, so the back key can dismiss the dialog.
        dialog.setCancelable(true);
        dialog.show();

    }

    public void openMarket() {
        // Builds the store page URI from this app's own package name.
        Uri uri = Uri.parse("market://details?id="
                + context.getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setClassName("com.android.vending",
                "com.android.vending.AssetBrowserActivity");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Share");
        share.putExtra(
                Intent.EXTRA_TEXT,
                "Xray Scanner Pro"
                        + " https://play.google.com/store/apps/details?id="
                        + context.getPackageName());

        context.startActivity(Intent.createChooser(share, "Share"));
    }

    private class FetchThread extends Thread {

        public void run() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Clearing before the request stops a repeated loadItems from duplicating entries, but
            // a show() during the request then sees an empty list.
            if (!items.isEmpty()) {
                items.clear();
            }

            // post() returns null when the request fails and "" for a non-200 status; "" makes new
            // JSONArray throw JSONException, which is caught below, so items stays empty.
            String response = new HttpPostClient(serverUrl).post();
            if (response != null) {
                try {
                    JSONArray array = new JSONArray(response);
                    int size = array.length();

                    HistoryStore hs = new HistoryStore();
                    for (int i = 0; i < size; i++) {
                        // getJSONObject and getString throw JSONException on a missing key, which
                        // ends the whole loop while keeping the entries already added.
                        JSONObject obj = array.getJSONObject(i);

                        String url = obj.getString("url");
                        // the id is the part of the url after the last '='
                        String id = url.substring(url.lastIndexOf("=") + 1);
                        // With no '=' in the url, lastIndexOf gives -1, so id is the whole url.
                        // Entries whose id HistoryStore.contains reports are left out.
                        if (!hs.contains(id, context)) {
                            ItemInfo item = new ItemInfo();
                            item.setName(obj.getString("name"));
                            item.setImg(obj.getString("img"));
                            item.setType(obj.getString("type"));
                            item.setUrl(obj.getString("url"));
                            // The server's "jifen" field is stored as points and passed to the
                            // grid.
                            item.setPoints(obj.getString("jifen"));
                            item.setDesc(obj.getString("desc"));
                            items.add(item);

                            System.out.println(id);
                        }

                        System.out.println(obj.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

}
