/*
 * Shows an FAQ screen built as accordions: three top-level sections, plus three groups of
 * question/answer rows with five, three and three rows. Tapping a row or its arrow expands that
 * row's answer and collapses the row last touched in the same group. Each group keeps the index of
 * its last touched row in its own field. A click on a closed row first passes that index to the
 * group's unSelect method, then calls the group's switch method to toggle the tapped row, then
 * stores the new index. Two optional int intent extras choose which section and which inner row
 * start open.
 */
package com.torleria.spointApp.ui.faq;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

import javax.inject.Inject;

/**
 * Holds no adapter or list. Every row is a fixed view looked up by id each time it is touched.
 * Adding a row therefore means a new id in activity_faq, a new pair of listeners, and new cases in
 * the matching unSelect and switch methods.
 */
public class FaqActivity extends BaseActivity {


    private static final String TAG = FaqActivity.class.getSimpleName();
    @Inject
    AuthRepository authRepository;
    /**
     * Set to this activity in onCreate and used for the status bar colour lookup, so it is null
     * until onCreate runs.
     */
    private Context mContext;
    /**
     * Built once in setAnimation and shared by every arrow in all groups and sections. Both
     * animations fill after, so each arrow rests at the end angle of whichever of the two it ran
     * last.
     */
    private RotateAnimation rotate90Animation, rotateBackAnimation;
    /**
     * Each previous* field holds the 0-based index of the last row touched in one group.
     * previousTab covers the five new-user rows, previousSubcriptionTab and previousExistingTab
     * the three-row groups, and previousSectionTab the sections. The index is stored even when the
     * tap closed the row. The next unSelect call may then hide an already hidden row and replay
     * the back rotation on its arrow. redirecToInnerTab and redirecToSection come from the intent
     * and stay 0 when the extras are missing.
     */
    private int previousTab = 0, previousSubcriptionTab = 0, previousExistingTab = 0,
            previousSectionTab = 0, redirecToInnerTab = 0, redirecToSection = 0;


    /**
     * savedInstanceState goes only to super. Which rows are open is always rebuilt from the intent
     * extras, so a recreated activity starts from the same redirect target rather than from what
     * the user last opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since every id this class uses is
        // looked up in activity_faq.
        setContentView(R.layout.activity_faq);
        mContext = FaqActivity.this;

        // The hasExtra guard leaves the field at 0 when the extra is absent, the same value
        // getIntExtra would default to. Example: section 1 with inner tab 2 opens the second
        // section and toggles the third subscription row. The new-user and existing groups each
        // toggle their row 0, because neither honours the inner tab for section 1.
        if(getIntent().hasExtra(Constants.REDIRECT_FOR_FAQ)){
            redirecToInnerTab = getIntent().getIntExtra(Constants.REDIRECT_FOR_FAQ,0);
        }

        // This one value picks the open section (0 first, 1 second, anything else third). It also
        // picks which init method applies redirecToInnerTab: 0 new user, 1 subscription, 2
        // existing.
        if(getIntent().hasExtra(Constants.REDIRECT_FOR_FAQ_SECTION)){
            redirecToSection = getIntent().getIntExtra(Constants.REDIRECT_FOR_FAQ_SECTION,0);
        }

        // This branch runs only below API level M. From M on, nothing in this class touches the
        // status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Status bar color set to black
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // The custom title and back icon used below are child views of this toolbar. They are
        // found through toolbar.findViewById, not the activity.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //to remove title and set custom title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }

        // The title text comes from the info_label string resource, not from the activity label.
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.title);
        toolbarTitle.setText(getResources().getString(R.string.info_label));
        // The back icon drawable is set in code, replacing any drawable the layout gives
        // imgToolbarBack.
        AppCompatImageView appCompatImageView = toolbar.findViewById(R.id.imgToolbarBack);
        appCompatImageView.setImageDrawable(ContextCompat.getDrawable(FaqActivity.this, R.drawable.blue_back_icon));
        appCompatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition has to be called right after finish() for the
                // left-in/right-out pair to replace the default exit animation.
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });

        // setAnimation must come first, because every init method below starts rotate90Animation
        // while opening its start row. Before this call both animation fields are null. The four
        // init calls after it do not depend on each other; each reads only the two redirect fields
        // and its own group's state.
        setAnimation();
        sectionInit();
        newUserInit();
        subcriptionInit();
        existingUserInit();

    }

    /**
     * Builds two 100 ms turns pivoting on the centre of whatever view runs them, since 0.5
     * RELATIVE_TO_SELF means half the view's width and height. rotate90Animation goes from 0 to 90
     * degrees. Fill-after keeps the end angle once the turn finishes; without it an opened arrow
     * would snap back to 0 after 100 ms.
     */
    private void setAnimation(){
        rotate90Animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate90Animation.setInterpolator(new DecelerateInterpolator());
        // A repeat count of 0 plays the turn once per start. The deceleration makes the arrow slow
        // down as it reaches its end angle.
        rotate90Animation.setRepeatCount(0);
        rotate90Animation.setDuration(100);
        rotate90Animation.setFillAfter(true);

        // This rotates from 90 back to 0 degrees, undoing rotate90Animation.
        // Every collapse path uses it, so changing its angles changes how all closed arrows rest.
        rotateBackAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateBackAnimation.setInterpolator(new DecelerateInterpolator());
        rotateBackAnimation.setRepeatCount(0);
        rotateBackAnimation.setDuration(100);
        rotateBackAnimation.setFillAfter(true);
    }

    /**
     * Wires the three section headers. Tapping a closed section first collapses the section stored
     * in previousSectionTab, then toggles the tapped one. Tapping an open section only closes it.
     * The block at the end opens the start section from redirecToSection.
     */
    private void sectionInit() {
        findViewById(R.id.section_q1_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Only a closed target triggers the collapse of the previous section. Example: the
                // first section is open and previousSectionTab is 0; tapping the third section
                // calls unSelectSection(0), which hides the first, then the third opens and
                // previousSectionTab becomes 2.
                if (findViewById(R.id.section_q1_desc).getVisibility() == View.GONE) {
                    unSelectSection(previousSectionTab);
                }
                // Visibility is read again here, after any collapse. When the tapped section is
                // also the previous one, unSelectSection has just hidden it again, so this check
                // still sees GONE and opens it.
                if (findViewById(R.id.section_q1_desc).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.section_q1_desc).setVisibility(View.GONE);
                    findViewById(R.id.section_q1_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.section_q1_desc).setVisibility(View.VISIBLE);
                    findViewById(R.id.section_q1_arrow).startAnimation(rotate90Animation);
                }
                // Stored whether the tap opened or closed the section. A later tap on another
                // closed section then collapses this one by index, even if it is already closed.
                previousSectionTab = 0;
            }
        });


        // The second and third headers repeat the first listener with indices 1 and 2 and their
        // own desc and arrow ids.
        findViewById(R.id.section_q2_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.section_q2_desc).getVisibility() == View.GONE) {
                    unSelectSection(previousSectionTab);
                }
                if (findViewById(R.id.section_q2_desc).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.section_q2_desc).setVisibility(View.GONE);
                    findViewById(R.id.section_q2_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.section_q2_desc).setVisibility(View.VISIBLE);
                    findViewById(R.id.section_q2_arrow).startAnimation(rotate90Animation);
                }
                previousSectionTab = 1;
            }
        });


        findViewById(R.id.section_q3_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.section_q3_desc).getVisibility() == View.GONE) {
                    unSelectSection(previousSectionTab);
                }
                if (findViewById(R.id.section_q3_desc).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.section_q3_desc).setVisibility(View.GONE);
                    findViewById(R.id.section_q3_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.section_q3_desc).setVisibility(View.VISIBLE);
                    findViewById(R.id.section_q3_arrow).startAnimation(rotate90Animation);
                }
                previousSectionTab = 2;
            }
        });

        // Start state: the chosen section is made visible directly rather than through a toggle,
        // and it is recorded as previous so the first tap on another section collapses it. Any
        // value other than 0 or 1, such as 5 or -1, opens the third section.
        if(redirecToSection==0){
            findViewById(R.id.section_q1_desc).setVisibility(View.VISIBLE);
            findViewById(R.id.section_q1_arrow).startAnimation(rotate90Animation);
            previousSectionTab = 0;
        }else if(redirecToSection==1){
            findViewById(R.id.section_q2_desc).setVisibility(View.VISIBLE);
            findViewById(R.id.section_q2_arrow).startAnimation(rotate90Animation);
            previousSectionTab = 1;
        }else{
            findViewById(R.id.section_q3_desc).setVisibility(View.VISIBLE);
            findViewById(R.id.section_q3_arrow).startAnimation(rotate90Animation);
            previousSectionTab = 2;
        }

    }

    /**
     * Wires the five new-user rows. A row's arrow and its question text carry identical listeners,
     * so either toggles the answer. faq_q1/faq_1_arrow through faq_q5/faq_5_arrow map to indices 0
     * to 4.
     */
    private void newUserInit() {
        findViewById(R.id.faq_1_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a1).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                // switchfunction toggles rather than sets. If the tapped answer was open, this
                // closes it and no other row changes.
                switchfunction(0);
                previousTab = 0;
            }
        });
        findViewById(R.id.faq_q1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a1).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(0);
                previousTab = 0;
            }
        });
        // Rows 2 to 5 repeat the row-1 pair with indices 1 to 4 and their own answer ids.
        findViewById(R.id.faq_2_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a2).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(1);
                previousTab = 1;
            }
        });
        findViewById(R.id.faq_q2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a2).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(1);
                previousTab = 1;
            }
        });
        findViewById(R.id.faq_3_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a3).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(2);
                previousTab = 2;
            }
        });
        findViewById(R.id.faq_q3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a3).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(2);
                previousTab = 2;
            }
        });
        findViewById(R.id.faq_4_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a4).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(3);
                previousTab = 3;
            }
        });
        findViewById(R.id.faq_q4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a4).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(3);
                previousTab = 3;
            }
        });
        findViewById(R.id.faq_5_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a5).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(4);
                previousTab = 4;
            }
        });
        findViewById(R.id.faq_q5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_a5).getVisibility() == View.GONE) {
                    unselectarrow(previousTab);
                }
                switchfunction(4);
                previousTab = 4;
            }
        });


        // redirecToInnerTab applies here only when redirecToSection is 0. Otherwise row 0, the
        // initial value of previousTab, is toggled. An inner tab outside 0 to 4, for example 7,
        // matches no case in switchfunction, so nothing opens, and previousTab becomes 7, which
        // unselectarrow also ignores on the next tap.
        if(redirecToSection==0){
            switchfunction(redirecToInnerTab);
            previousTab = redirecToInnerTab;
        }else{
            switchfunction(previousTab);
        }



    }

    /**
     * Same wiring for the three subscription rows, using previousSubcriptionTab,
     * unSelectSubscriptionArrow and switchSubscriptionFunction. The index is the id's digit minus
     * one, so faq_subscription_a1 is 0.
     */
    private void subcriptionInit() {


        findViewById(R.id.faq_subscription_q1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_subscription_a1).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }
                switchSubscriptionFunction(0);
                previousSubcriptionTab = 0;
            }
        });


        findViewById(R.id.faq_subscription_1_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_subscription_a1).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }

                switchSubscriptionFunction(0);
                previousSubcriptionTab = 0;
            }
        });

        findViewById(R.id.faq_subscription_q2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_subscription_a2).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }
                switchSubscriptionFunction(1);
                previousSubcriptionTab = 1;
            }
        });
        findViewById(R.id.faq_subscription_2_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_subscription_a2).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }
                switchSubscriptionFunction(1);
                previousSubcriptionTab = 1;
            }
        });

        findViewById(R.id.faq_subscription_q3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_subscription_a3).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }
                switchSubscriptionFunction(2);
                previousSubcriptionTab = 2;
            }
        });
        findViewById(R.id.faq_subscription_3_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_subscription_a3).getVisibility() == View.GONE) {
                    unSelectSubscriptionArrow(previousSubcriptionTab);
                }
                switchSubscriptionFunction(2);
                previousSubcriptionTab = 2;
            }
        });


        // The inner tab is honoured only when redirecToSection is 1. Valid indices here are 0 to
        // 2, so an inner tab of 3 or 4, which the new-user group accepts, toggles nothing in this
        // group but is still stored as previousSubcriptionTab.
        if(redirecToSection==1){
            switchSubscriptionFunction(redirecToInnerTab);
            previousSubcriptionTab = redirecToInnerTab;
        }else{
            switchSubscriptionFunction(previousSubcriptionTab);
        }


    }

    /**
     * Wires the three existing-user rows with previousExistingTab and their own unSelect and
     * switch pair. No group shares a field or method with another, so opening a row here never
     * collapses a subscription, new-user or section row.
     */
    private void existingUserInit() {

        findViewById(R.id.faq_exist_q1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_exist_a1).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(0);
                previousExistingTab = 0;
            }
        });
        findViewById(R.id.faq_exist_1_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_exist_a1).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(0);
                previousExistingTab = 0;
            }
        });
        findViewById(R.id.faq_exist_q2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_exist_a2).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(1);
                previousExistingTab = 1;
            }
        });
        findViewById(R.id.faq_exist_2_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (findViewById(R.id.faq_exist_a2).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(1);
                previousExistingTab = 1;
            }
        });

        findViewById(R.id.faq_exist_q3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_exist_a3).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(2);
                previousExistingTab = 2;
            }
        });
        findViewById(R.id.faq_exist_3_arrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (findViewById(R.id.faq_exist_a3).getVisibility() == View.GONE) {
                    unSelectExistingArrow(previousExistingTab);
                }
                switchExistingFunction(2);
                previousExistingTab = 2;
            }
        });


        // Applies the inner tab only when redirecToSection is exactly 2. sectionInit, by contrast,
        // opens the third section for any value other than 0 and 1. With a section value of 3, the
        // third section opens, while every group toggles its row 0.
        if(redirecToSection==2){
            switchExistingFunction(redirecToInnerTab);
            previousExistingTab = redirecToInnerTab;
        }else{
            switchExistingFunction(previousExistingTab);
        }



    }

    /**
     * Hides the section at previousState and turns its arrow back, without checking whether it was
     * open. Indices outside 0 to 2 match no case and change nothing.
     */
    private void unSelectSection(int previousState) {
        switch (previousState) {
            case 0:
                findViewById(R.id.section_q1_desc).setVisibility(View.GONE);
                findViewById(R.id.section_q1_arrow).startAnimation(rotateBackAnimation);
                break;
            case 1:
                findViewById(R.id.section_q2_desc).setVisibility(View.GONE);
                findViewById(R.id.section_q2_arrow).startAnimation(rotateBackAnimation);
                break;
            case 2:
                findViewById(R.id.section_q3_desc).setVisibility(View.GONE);
                findViewById(R.id.section_q3_arrow).startAnimation(rotateBackAnimation);
                break;
        }
    }

    /**
     * Collapses one existing-user answer by index (0 to 2) with the back rotation. Other values
     * fall through the switch without effect.
     */
    private void unSelectExistingArrow(int previousState) {
        switch (previousState) {
            case 0:
                findViewById(R.id.faq_exist_a1).setVisibility(View.GONE);
                findViewById(R.id.faq_exist_1_arrow).startAnimation(rotateBackAnimation);
                break;
            case 1:
                findViewById(R.id.faq_exist_a2).setVisibility(View.GONE);
                findViewById(R.id.faq_exist_2_arrow).startAnimation(rotateBackAnimation);
                break;
            case 2:
                findViewById(R.id.faq_exist_a3).setVisibility(View.GONE);
                findViewById(R.id.faq_exist_3_arrow).startAnimation(rotateBackAnimation);
                break;
        }
    }

    /**
     * Collapses one subscription answer by index (0 to 2). Callers reach it only when the tapped
     * row is closed, so it never closes the row being opened, unless that row is also the stored
     * one and already hidden.
     */
    private void unSelectSubscriptionArrow(int previousState) {
        switch (previousState) {
            case 0:
                findViewById(R.id.faq_subscription_a1).setVisibility(View.GONE);
                findViewById(R.id.faq_subscription_1_arrow).startAnimation(rotateBackAnimation);
                break;
            case 1:
                findViewById(R.id.faq_subscription_a2).setVisibility(View.GONE);
                findViewById(R.id.faq_subscription_2_arrow).startAnimation(rotateBackAnimation);
                break;
            case 2:
                findViewById(R.id.faq_subscription_a3).setVisibility(View.GONE);
                findViewById(R.id.faq_subscription_3_arrow).startAnimation(rotateBackAnimation);
                break;
        }
    }

    /**
     * Collapses one of the five new-user answers (indices 0 to 4) and turns its arrow back.
     * Out-of-range indices, which newUserInit can store from the intent, do nothing.
     */
    private void unselectarrow(int previousState) {
        switch (previousState) {
            case 0:
                findViewById(R.id.faq_a1).setVisibility(View.GONE);
                findViewById(R.id.faq_1_arrow).startAnimation(rotateBackAnimation);
                break;
            case 1:
                findViewById(R.id.faq_a2).setVisibility(View.GONE);
                findViewById(R.id.faq_2_arrow).startAnimation(rotateBackAnimation);
                break;
            case 2:
                findViewById(R.id.faq_a3).setVisibility(View.GONE);
                findViewById(R.id.faq_3_arrow).startAnimation(rotateBackAnimation);
                break;
            case 3:
                findViewById(R.id.faq_a4).setVisibility(View.GONE);
                findViewById(R.id.faq_4_arrow).startAnimation(rotateBackAnimation);
                break;
            case 4:
                findViewById(R.id.faq_a5).setVisibility(View.GONE);
                findViewById(R.id.faq_5_arrow).startAnimation(rotateBackAnimation);
                break;

        }
    }

    /**
     * Toggles one new-user answer by index, faq_a1 to faq_a5 for 0 to 4, and runs the arrow
     * rotation that matches the new state: back to 0 when hiding, to 90 when showing. Other
     * indices do nothing.
     */
    private void switchfunction(int id) {
        switch (id) {
            case 0:
                if (findViewById(R.id.faq_a1).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_a1).setVisibility(View.GONE);
                    // faq_nested is scrolled to the answer view's own content scroll offsets
                    // (getScrollX/getScrollY), not to the answer's position inside faq_nested.
                    // They are read after the visibility has changed.
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a1).getScrollX(), findViewById(R.id.faq_a1).getScrollY());
                    findViewById(R.id.faq_1_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_a1).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a1).getScrollX(), findViewById(R.id.faq_a1).getScrollY());
                    findViewById(R.id.faq_1_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 1:
                if (findViewById(R.id.faq_a2).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_a2).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a2).getScrollX(), findViewById(R.id.faq_a2).getScrollY());
                    findViewById(R.id.faq_2_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_a2).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a2).getScrollX(), findViewById(R.id.faq_a2).getScrollY());
                    findViewById(R.id.faq_2_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 2:
                if (findViewById(R.id.faq_a3).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_a3).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a3).getScrollX(), findViewById(R.id.faq_a3).getScrollY());
                    findViewById(R.id.faq_3_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_a3).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a3).getScrollX(), findViewById(R.id.faq_a3).getScrollY());
                    findViewById(R.id.faq_3_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 3:
                if (findViewById(R.id.faq_a4).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_a4).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a4).getScrollX(), findViewById(R.id.faq_a4).getScrollY());
                    findViewById(R.id.faq_4_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_a4).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a4).getScrollX(), findViewById(R.id.faq_a4).getScrollY());
                    findViewById(R.id.faq_4_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 4:
                if (findViewById(R.id.faq_a5).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_a5).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a5).getScrollX(), findViewById(R.id.faq_a5).getScrollY());
                    findViewById(R.id.faq_5_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_a5).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_a5).getScrollX(), findViewById(R.id.faq_a5).getScrollY());
                    findViewById(R.id.faq_5_arrow).startAnimation(rotate90Animation);
                }
                break;
        }
    }

    /**
     * Subscription counterpart of switchfunction for indices 0 to 2. It toggles the answer,
     * scrolls faq_nested the same way, and rotates the matching arrow.
     */
    private void switchSubscriptionFunction(int id) {
        switch (id) {
            case 0:
                if (findViewById(R.id.faq_subscription_a1).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_subscription_a1).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a1).getScrollX(), findViewById(R.id.faq_subscription_a1).getScrollY());
                    findViewById(R.id.faq_subscription_1_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_subscription_a1).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a1).getScrollX(), findViewById(R.id.faq_subscription_a1).getScrollY());
                    findViewById(R.id.faq_subscription_1_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 1:
                if (findViewById(R.id.faq_subscription_a2).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_subscription_a2).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a2).getScrollX(), findViewById(R.id.faq_subscription_a2).getScrollY());
                    findViewById(R.id.faq_subscription_2_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_subscription_a2).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a2).getScrollX(), findViewById(R.id.faq_subscription_a2).getScrollY());
                    findViewById(R.id.faq_subscription_2_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 2:
                if (findViewById(R.id.faq_subscription_a3).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_subscription_a3).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a3).getScrollX(), findViewById(R.id.faq_subscription_a3).getScrollY());
                    findViewById(R.id.faq_subscription_3_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_subscription_a3).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_subscription_a3).getScrollX(), findViewById(R.id.faq_subscription_a3).getScrollY());
                    findViewById(R.id.faq_subscription_3_arrow).startAnimation(rotate90Animation);
                }
                break;
        }
    }

    /**
     * Existing-user counterpart for indices 0 to 2. Being a toggle, its call at the end of
     * existingUserInit shows an answer only if that answer starts hidden.
     */
    private void switchExistingFunction(int id) {
        switch (id) {

            case 0:
                if (findViewById(R.id.faq_exist_a1).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_exist_a1).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a1).getScrollX(), findViewById(R.id.faq_exist_a1).getScrollY());
                    findViewById(R.id.faq_exist_1_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_exist_a1).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a1).getScrollX(), findViewById(R.id.faq_exist_a1).getScrollY());
                    findViewById(R.id.faq_exist_1_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 1:
                if (findViewById(R.id.faq_exist_a2).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_exist_a2).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a2).getScrollX(), findViewById(R.id.faq_exist_a2).getScrollY());
                    findViewById(R.id.faq_exist_2_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_exist_a2).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a2).getScrollX(), findViewById(R.id.faq_exist_a2).getScrollY());
                    findViewById(R.id.faq_exist_2_arrow).startAnimation(rotate90Animation);
                }
                break;
            case 2:
                if (findViewById(R.id.faq_exist_a3).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_exist_a3).setVisibility(View.GONE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a3).getScrollX(), findViewById(R.id.faq_exist_a3).getScrollY());
                    findViewById(R.id.faq_exist_3_arrow).startAnimation(rotateBackAnimation);
                } else {
                    findViewById(R.id.faq_exist_a3).setVisibility(View.VISIBLE);
                    findViewById(R.id.faq_nested).scrollTo(findViewById(R.id.faq_exist_a3).getScrollX(), findViewById(R.id.faq_exist_a3).getScrollY());
                    findViewById(R.id.faq_exist_3_arrow).startAnimation(rotate90Animation);
                }
                break;
        }
    }


    /**
     * Adds nothing beyond the base class. The accordion state is built only in onCreate and is not
     * refreshed when the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


}
