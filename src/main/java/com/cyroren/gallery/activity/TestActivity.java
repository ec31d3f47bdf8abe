/*
 * Shows the head image from the guide layout as a Ken Burns pan-and-zoom driven by random
 * transitions, and keeps the motion looping.
 */
package com.cyroren.gallery.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyroren.gallery.R;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;

public class TestActivity extends AppCompatActivity{

    private KenBurnsView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_new);

        backgroundImage = (KenBurnsView) findViewById(R.id.head_image);
        // Each transition gets a random start and end region of the image.
        backgroundImage.setTransitionGenerator(new RandomTransitionGenerator());
        backgroundImage.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Restarting on every transition end makes the animation run continuously.
                backgroundImage.restart();
            }
        });
    }
}
