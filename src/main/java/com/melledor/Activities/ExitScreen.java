/*
 * Fetches three lists from a web service and shows each one in its own card, holding a
 * RecyclerView with sized items. setupControls reads the screen size and attaches the layout
 * managers, then starts the request, then shows the progress bar in place of the scroll view.
 * onResponse receives the reply, matching it by a code equal to the request URL. It builds the
 * three adapters and hides the cards whose lists are empty, or closes the screen when all three
 * are empty. On each outcome for that code it swaps the progress bar back for the scroll view.
 */
package com.melledor.Activities;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melledor.R;
import com.melledor.adapter.RV_Three_Adp;
import com.melledor.adapter.RV_Two_Adp;
import com.melledor.adapter.RV_one_Adp;
import com.melledor.ws.VolleyService;
import com.melledor.ws.interfaces.VolleyResponseListener;
import com.melledor.ws.models.ExitScreenResponse;
import com.melledor.ws.models.Result_A;
import com.melledor.ws.models.Result_B;
import com.melledor.ws.models.Result_C;

import java.util.ArrayList;
import java.util.List;

/**
 * Exit screen configuration class.
 */
public class ExitScreen extends AppCompatActivity implements VolleyResponseListener {
    /**
     * Screen size in pixels, read once in setupControls and divided in onResponse to size each
     * adapter's items.
     */
    private int width, height;
    private RecyclerView rv_1, rv_2, rv_3;
    private CardView card1, card2, card3;
    private RV_one_Adp adapter_one;
    private RV_Two_Adp adapter_two;
    private RV_Three_Adp adapter_three;
    /**
     * These start empty and are replaced as a whole by the lists from a successful response, not
     * appended to.
     */
    private List<Result_A> result_as = new ArrayList<>();
    private List<Result_B> result_bs = new ArrayList<>();
    private List<Result_C> result_cs = new ArrayList<>();
    private LinearLayoutManager layoutManager1;
    private NestedScrollView scrollView;
    private ProgressBar pb;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_screen);
        setupControls();
    }

    /**
     * Reference creation method.
     */
    private void setupControls() {

        // Play Store details link built from this app's own package name.
        path = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        pb = (ProgressBar) findViewById(R.id.pb);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        rv_1 = (RecyclerView) findViewById(R.id.rv_1);
        rv_2 = (RecyclerView) findViewById(R.id.rv_2);
        rv_3 = (RecyclerView) findViewById(R.id.rv_3);
        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);
        card3 = (CardView) findViewById(R.id.card3);
        // One field is reused, but each RecyclerView gets a new manager object, because a
        // LinearLayoutManager already attached to one RecyclerView throws if attached to a second.
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_1.setLayoutManager(layoutManager1);
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_2.setLayoutManager(layoutManager1);
        layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_3.setLayoutManager(layoutManager1);
        callWStoGetExitData();
        initGlobal();
    }

    /**
     * Call web service to fetch data.
     */
    private void callWStoGetExitData() {
        // The same URL string appears as the case label in onResponse, so changing one without the
        // other leaves the reply unhandled.
        VolleyService.GetMethod("http://collage-api.example/admin/service/app_link/2/33", ExitScreenResponse.class,null,this);
    }

    /**
     * Loader and scrollview controlling method
     */
    private void initGlobal() {
        // Reversed only in onResponse, so the loader stays up until a reply with the matching code
        // arrives.
        pb.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(Object response, String code, boolean isSuccess, VolleyError error) {
        // A reply with any other code falls through the switch untouched, leaving the progress bar
        // shown and the content hidden.
        switch (code) {
            case "http://collage-api.example/admin/service/app_link/2/33":
                if (isSuccess) {
                    if (response instanceof ExitScreenResponse) {
                        ExitScreenResponse model = (ExitScreenResponse) response;
                        // Only the exact string "true" counts as success; any other status value
                        // takes the toast branch below.
                        if (model.getStatus().equals("true")) {
                            result_as = model.getResult_a();
                            result_bs = model.getResult_b();
                            result_cs = model.getResult_c();

                            // Sizes come from screen fractions truncated by the int cast; on a
                            // 1080 by 1920 screen the first two adapters get 548 by 284 (1920/3.5,
                            // 1080/3.8) and the third gets 247 by 1028 (1920/7.75, 1080/1.05).
                            adapter_one = new RV_one_Adp(this, (int) (height / 3.5), (int) (width / 3.8), result_as);
                            adapter_two = new RV_Two_Adp(this, (int) (height / 3.5), (int) (width / 3.8), result_bs);
                            adapter_three = new RV_Three_Adp(this, (int) (height / 7.75), (int) (width / 1.05), result_cs);

                            rv_1.setAdapter(adapter_one);
                            rv_2.setAdapter(adapter_two);
                            rv_3.setAdapter(adapter_three);

                            // With nothing in any list the screen closes instead of showing empty
                            // cards; the visibility changes after this block still run before it
                            // goes.
                            if (result_as.size() == 0 && result_bs.size() == 0 && result_cs.size() == 0) {
                                finish();
                            } else {
                                // Hide every section that has no entries
                                if (result_as.size() == 0) {
                                    card1.setVisibility(View.GONE);
                                }
                                if (result_bs.size() == 0) {
                                    card2.setVisibility(View.GONE);
                                }
                                if (result_cs.size() == 0) {
                                    card3.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The server answered but with a non-true status, so both the server
                            // and connection messages are shown together.
                            Toast.makeText(this, getString(R.string.msg_server_connection) + "\n" + getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A successful reply that did not parse into ExitScreenResponse is
                        // reported the same way as a network failure.
                        Toast.makeText(this, getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                }
                // Reached on success, failure and empty results alike, so the loader never stays
                // up once the matching reply arrives.
                scrollView.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                break;
        }
    }
}
