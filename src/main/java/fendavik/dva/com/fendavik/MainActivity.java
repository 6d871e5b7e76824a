/*
 * Hosts the app's fragments in one container and picks the first screen from two setup flags in
 * shared preferences. Later screens are pushed by fragments through the framework fragment
 * manager, and Back is handled here against that back stack. A staying-calm step screen moves back
 * one step instead of being popped. Any audio player that exists is stopped when the activity
 * stops.
 */
package fendavik.dva.com.fendavik;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fendavik.dva.com.fendavik.fragments.HomeMenuFragment;
import fendavik.dva.com.fendavik.fragments.SetupFragment;
import fendavik.dva.com.fendavik.fragments.StayingCalmStepFragment;
import fendavik.dva.com.fendavik.fragments.UserLicenseFragment;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AudioPlayer;

public class MainActivity extends FragmentActivity {

    private static final String LTAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set, passing this activity.
        PositiveReminderManager.getInstance(this);
        setContentView(R.layout.activity_main);
        try {
            // Runs only on a fresh start; after recreation the fragment manager restores its own
            // fragments, and adding another here would stack a duplicate.
            if (savedInstanceState == null) {
                SharedPreferences mainPrefs = this.getSharedPreferences("Operation_life_shared_Preferences", Context
                        .MODE_PRIVATE);
                boolean hasAcceptedLicense = mainPrefs.getBoolean(Consts.PREFS_KEY_SETUP_ACCEPTED_LICENSE, false);
                boolean hasDataCollectionFlag = mainPrefs.getBoolean(Consts.PREFS_KEY_SETUP_DATA_COLLECTION, false);
                Fragment startingFragment;
                // Users start at the license screen until the license is accepted, then at the setup
                // screen until the data-collection setup flag is stored as true, and at the home
                // menu after that.
                if (hasDataCollectionFlag == false) {
                    startingFragment = hasAcceptedLicense ? new SetupFragment() : new UserLicenseFragment();
                } else {
                    startingFragment = new HomeMenuFragment();
                }
                // Clears any existing entries so the starting screen is the only one on the back
                // stack.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer,
                        startingFragment);
                // Naming the entry after the class matches the tag that BaseFragment.startFragment
                // gives later screens, which lets onBackPressed look a fragment up by its entry
                // name.
                transaction.addToBackStack(startingFragment.getClass().getSimpleName());
                transaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry left, the default handling runs instead of popping, so the container is
        // never emptied by this branch.
        if (getFragmentManager().getBackStackEntryCount() > 1){
            try {
                // The newest entry's name is used as a tag to find the visible fragment.
                String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                Fragment fragment = getFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof StayingCalmStepFragment) {
                    StayingCalmStepFragment stepFragment = (StayingCalmStepFragment) fragment;
                    // Consumes Back: the step fragment moves to its previous step and the back
                    // stack is untouched.
                    stepFragment.prevStep();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached for any other fragment, and also when the lookup threw.
            getFragmentManager().popBackStack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // getInstance is only reached when hasInstance reports true, so stopping audio on each
            // onStop needs no existing player.
            if (AudioPlayer.hasInstance()) {
                AudioPlayer.getInstance().stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
