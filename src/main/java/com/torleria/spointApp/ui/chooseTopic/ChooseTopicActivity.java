/*
 * Lets the user toggle any of four topics and passes the chosen ones to TourActivity. Four boolean
 * fields hold the selection. Each topic's click listener flips its own flag, restyles that topic
 * and restyles the Continue button. The Continue listener reads all four flags, builds a digit
 * string of the selected topic numbers and starts the tour with it as an extra. The back arrow and
 * the system back key both close the screen with the same slide-out animation.
 */
package com.torleria.spointApp.ui.chooseTopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.tour.TourActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;

public class ChooseTopicActivity extends AppCompatActivity {
    private static final String TAG = ChooseTopicActivity.class.getSimpleName();
    private Context mContext;
    /**
     * The four flags are the only record of the selection, and only the Continue handler reads
     * them. Topic 1 starts selected, so Continue produces "1" even if nothing is tapped.
     */
    private boolean selectTopic1 = true;
    private boolean selectTopic2 = false;
    private boolean selectTopic3 = false;
    private boolean selectTopic4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topic);
        mContext = this;
        findViews();
    }

    private void findViews() {
        AppCompatImageView imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation override comes right after finish(), so this screen slides out to
                // the right while the previous one slides in from the left.
                finish();
                overridePendingTransition(R.anim.from_left_in,R.anim.from_right_out);
            }
        });

        AppCompatTextView nameText = findViewById(R.id.name_text);
        // The first name is loaded with a null default. With no saved name, null is passed into
        // the formatted label.
        String firstName= SharedPrefs.loadPref(mContext, getResources().getString(R.string.firstName), null);
        nameText.setText(String.format(mContext.getString(R.string.name_label),firstName));

        AppCompatTextView topic_1 = findViewById(R.id.topic_1);
        AppCompatTextView continue_btn = findViewById(R.id.continue_btn);
        topic_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts this topic's flag. Clearing it shows the deselected style, and
                // setting it shows the selected style.
                if(selectTopic1){
                    selectTopic1 = false;
                    topic_1.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    topic_1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                    // The Continue button gets the disabled style only when the topic just cleared
                    // was the last one selected. For example, with only topic 3 on, tapping topic
                    // 3 sets all four flags false and the button is greyed.
                    if(!selectTopic1&&!selectTopic2&&!selectTopic3&&!selectTopic4){
                        continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                        continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    }
                }else{
                    selectTopic1 = true;
                    topic_1.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    topic_1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));

                    // Selecting any topic always gives Continue the enabled style, even if it
                    // already had it.
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                }
            }
        });
        AppCompatTextView topic_2 = findViewById(R.id.topic_2);
        topic_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic 2 uses the same toggle and the same all-cleared check as topic 1, but with
                // its own flag.
                if(selectTopic2){
                    selectTopic2 = false;
                    topic_2.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    topic_2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                    if(!selectTopic1&&!selectTopic2&&!selectTopic3&&!selectTopic4){
                        continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                        continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    }
                }else{
                    selectTopic2 = true;
                    topic_2.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    topic_2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));

                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                }
            }
        });
        AppCompatTextView topic_3 = findViewById(R.id.topic_3);
        topic_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic 3 uses the same toggle as topic 1, with its own flag.
                if(selectTopic3){
                    selectTopic3 = false;
                    topic_3.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    topic_3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                    if(!selectTopic1&&!selectTopic2&&!selectTopic3&&!selectTopic4){
                        continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                        continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    }
                }else{
                    selectTopic3 = true;
                    topic_3.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    topic_3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));

                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                }
            }
        });
        AppCompatTextView topic_4 = findViewById(R.id.topic_4);
        topic_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic 4 uses the same toggle as topic 1, with its own flag.
                if(selectTopic4){
                    selectTopic4 = false;
                    topic_4.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    topic_4.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                    if(!selectTopic1&&!selectTopic2&&!selectTopic3&&!selectTopic4){
                        continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_disable_bg));
                        continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_enable));
                    }
                }else{
                    selectTopic4 = true;
                    topic_4.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    topic_4.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));

                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                }
            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic digits are appended in fixed ascending order, whatever order they were
                // tapped in. For example, selecting topics 4 and 1 gives "14".
                String screens ="";

                if(selectTopic1){
                    screens+="1";
                }if(selectTopic2){
                    screens+="2";
                }if(selectTopic3){
                    screens+="3";
                }if(selectTopic4){
                    screens+="4";
                }

                // Deselecting only restyles Continue and never disables it, so this handler can
                // still be reached with no topic selected. An empty string shows a toast instead
                // of opening the tour.
                if(screens.isEmpty()){
                    Toast.makeText(mContext, "Select atleast one topic", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(mContext, TourActivity.class);
                    // TourActivity receives the digit string under Constants.TOUR_SCREENS. This
                    // screen is not finished here, so back from the tour returns to it.
                    intent.putExtra(Constants.TOUR_SCREENS,screens);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in,R.anim.from_left_out);
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same close and animation as the toolbar arrow.
        finish();
        overridePendingTransition(R.anim.from_left_in,R.anim.from_right_out);
    }
}
