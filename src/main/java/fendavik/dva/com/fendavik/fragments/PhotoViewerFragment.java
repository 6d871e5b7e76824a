/*
 * Displays the currently selected photo reminder, taken from PositiveReminderManager. The image is
 * shown in a zoomable view: a placeholder appears first, and the real image is decoded and scaled
 * on a background AsyncTask. The action-bar title depends on the user mode stored in shared
 * preferences. The action-bar item, relabelled Delete, asks for confirmation, deletes the selected
 * reminder and leaves the screen if the delete succeeds. The load task is kept in a field so it
 * can be cancelled when the view is destroyed.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AssetUtil;

import org.json.JSONObject;

public class PhotoViewerFragment extends BaseFragment implements View.OnClickListener {

  private TextView mTitleView;
  private ImageViewTouch mImageView;
  private Integer mode;
  private View mView;
  private View mHelpButton;
  private AsyncTask<String, Void, Bitmap> mLoadImageTask;

  @Override
  public View setView(LayoutInflater inflater, ViewGroup container) {

    View view = inflater.inflate(R.layout.fragment_photo_viewer, container, false);

    SharedPreferences preferences = getActivity().getSharedPreferences("Operation_life_shared_Preferences",
        Context.MODE_PRIVATE);
    // When no mode has been stored, the regular mode is used; a stored value that matches none of
    // the three branches below leaves the title unchanged.
    mode = preferences.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);

    // Analytics tracking
    FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
        "positive-reminders/photo-reminder");

    // Help button

    mHelpButton = view.findViewById(R.id.help_button);
    mHelpButton.setOnClickListener(this);

    if (mode == Consts.USER_MODE_REGULAR) {
      setActionbarTitle(getString(R.string.photo_reminder));
    } else if (mode == Consts.USER_MODE_ON_BOARD) {
      setActionbarTitle(getString(R.string.setup));
    } else if (mode == Consts.USER_MODE_SETTINGS) {
      setActionbarTitle(getString(R.string.personal_settings));
    }

    mTitleView = (TextView) view.findViewById(R.id.title_view);
    mTitleView.setOnClickListener(this);
    mImageView = (ImageViewTouch) view.findViewById(R.id.image_view);
    // The bundled placeholder stays visible until the background load succeeds.
    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo), null, -1f, -1f);

    // If there is no selected reminder or it lacks a "title" or "uri" key, the exception is
    // printed, the placeholder remains and no task is started, leaving mLoadImageTask null.
    try {
      JSONObject reminder = PositiveReminderManager.getInstance().getSelectedItem();
      mTitleView.setText(reminder.getString("title"));
      mLoadImageTask = new LoadImageTask().execute(reminder.getString("uri"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return view;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = null;
    try {
      menuItem = menu.getItem(0);
      menuItem.setTitle(getString(R.string.delete));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_next_done, menu);
  }

  @Override
  public boolean setOnActionbarNextClick() {
    // The reminder is deleted only from the dialog's positive button, and the screen is popped
    // only when deleteReminder reports true; otherwise the user stays on this photo.
    new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.delete_warning_title))
        .setMessage(
            getString(R.string.delete_warning_text,
                getString(R.string.reminder_type_photo)))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // continue with delete
            Boolean action =
                PositiveReminderManager.getInstance().deleteReminder(
                    PositiveReminderManager.getInstance().getSelectedItem());
            if (action) {
              popFragment();
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // do nothing
          }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();

    return false;
  }

  @Override
  public void onClick(View view) {

    // Only the help button is handled here; taps on the title view do nothing.
    if (view.getId() == mHelpButton.getId()) {
      FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
          "Positive Reminders", "Need Help Now", "Option Select");
      startHelpFragmentWithAnimation();
    }
  }

  private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... urls) {
      Bitmap image = null;
      String url = urls[0];

      try {
        // Any failure, including a null decode result reaching getWidth, is caught and leads to a
        // null result, which onPostExecute reports to the user.
        image = AssetUtil.decodeFile(AssetUtil.getImagePath(getActivity(), Uri.parse(url)));
        float width = image.getWidth();
        float height = image.getHeight();
        final float MAX_SIZE = 1024f;
        // Scales to a height of 1024 while keeping the aspect ratio. For example, 3000x2000
        // becomes 1536x1024 and 1000x2000 becomes 512x1024. Smaller images are enlarged too, so
        // 500x500 becomes 1024x1024.
        image = Bitmap.createScaledBitmap(image, (int) (MAX_SIZE * (width / height)),
            (int) MAX_SIZE, false);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

      // On success, zoom is enabled and limited to between 1.0 and 2.0. On failure, zoom is
      // disabled so the placeholder stays fixed, and a dialog explains that the photo is
      // unavailable.
      if (result != null) {
        mImageView.setScaleEnabled(true);
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        mImageView.setImageBitmap(result, null, 1.0f, 2.0f);
      } else {
        mImageView.setScaleEnabled(false);
        new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.photo_unavailable_title))
            .setMessage(getString(R.string.photo_unavailable_text))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The load belongs to this view, so a screen left before it ends never shows its result.
    if (mLoadImageTask != null) {
      mLoadImageTask.cancel(true);
    }
  }
}
