/*
 * Binds each entry of a JSONArray to a reminder cell: getView inflates or reuses the cell, writes
 * the title and text, and picks a placeholder image by the entry's type. Photo and music entries
 * then start a background task that decodes the image or album art, crops it to a fixed thumbnail
 * size and sets it on the UI thread. A ViewHolder kept as the thumbnail's tag records which
 * position the cell shows now, so a task that finishes after the cell was rebound drops its
 * bitmap. Delete buttons carry their position as a tag and report taps to the optional
 * DeleteClickListener.
 */
package fendavik.dva.com.fendavik.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AssetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows reminder entries from a JSONArray. Each entry needs "title" and an integer "type"; photo
 * and music entries also need "uri".
 */
public class ReminderCellAdapter extends BaseAdapter {
    /**
     * Used to inflate cells, reach the content resolver and resolve image paths in the background
     * tasks.
     */
    private Context context;
    /**
     * Read by getCount and getView on every call; must be non-null before the list first asks for
     * the count.
     */
    private JSONArray items = null;
    /**
     * Target size for both thumbnail tasks; extractThumbnail scales and centre-crops each bitmap
     * to exactly this size.
     */
    private int thumbWidth;
    private int thumbHeight;
    private DeleteClickListener mDeleteClickListener = null;

    /**
     * One listener serves every delete button: it reads the position from the tapped button's tag,
     * set in getView, and does nothing until a DeleteClickListener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDeleteClickListener != null) {
                Integer tag = (Integer) v.getTag();
                mDeleteClickListener.onDeleteClick(tag);
            }
        }
    };

    /**
     * Keeps a reference to the given array, so later changes to it show on the next bind.
     */
    public ReminderCellAdapter(Context context, JSONArray arr) {
        this.context = context;
        this.items = arr;
        this.thumbWidth = 563;
        this.thumbHeight = 325;
    }

    public interface DeleteClickListener {
        public void onDeleteClick(int position);

    }

    /**
     * Can be called even after cells are bound, since clickListener reads the field when a tap
     * happens; passing null turns delete taps into no-ops.
     */
    public void setDeleteClickListener(DeleteClickListener listener) {
        mDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int i) {
        // No item objects are exposed; callers read the entry from their own array by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A view passed back for reuse is bound again like a newly inflated one, with its tag,
        // content and thumbnail holder set for this position.
        View returnedView = view != null ? view : mInflater.inflate(R.layout.view_reminder_cell, null);

        View deleteButton = returnedView.findViewById(R.id.delete_button);
        // The tag is rewritten on every bind because a reused cell still holds the position it
        // showed before.
        deleteButton.setTag(pos);
        deleteButton.setOnClickListener(clickListener);

        final ImageView thumbnail = (ImageView) returnedView.findViewById(R.id.image_view);
        // A reused cell keeps its holder and only the position changes, so tasks started for the
        // old position see it. Example: a cell bound at 3 and reused for 10 gets holder.position
        // 10; the task for 3 then compares 3 with 10 and drops its bitmap.
        ViewHolder holder = thumbnail.getTag() != null ? (ViewHolder) thumbnail.getTag() : new ViewHolder(pos, thumbnail);
        holder.position = pos;
        thumbnail.setTag(holder);
        TextView titleView = (TextView) returnedView.findViewById(R.id.title_view);
        final View textContainerView = returnedView.findViewById(R.id.text_container_view);
        final TextView textView = (TextView)returnedView.findViewById(R.id.text_view);

        // Clears intro text left from an earlier binding; only a text entry with introtext shows
        // it again.
        textView.setText("");
        textContainerView.setVisibility(View.GONE);

        // A missing key or non-integer type is printed, and the cell is returned with whatever was
        // set before the failure.
        try {
            JSONObject jsonObject = items.getJSONObject(pos);
            titleView.setText(jsonObject.getString("title"));

            Integer type = jsonObject.getInt("type");

            if (type == PositiveReminderManager.REMINDER_TYPE_PHOTO) {
                // The placeholder covers any bitmap from the cell's earlier position while the new
                // one loads.
                thumbnail.setImageResource(R.drawable.photo_placeholder);

                // A new task starts on each bind while earlier tasks for the same holder keep
                // running; the position check in onPostExecute keeps stale results off the cell.
                LoadThumbnailTask loadThumbnailTask = new LoadThumbnailTask(pos, holder);
                loadThumbnailTask.execute(jsonObject.getString("uri"));
            } else if (type == PositiveReminderManager.REMINDER_TYPE_MUSIC) {
                thumbnail.setImageResource(R.drawable.music_placeholder);

                LoadAlbumThumbnailTask loadAlbumThumbnailTask = new LoadAlbumThumbnailTask(pos, holder);
                loadAlbumThumbnailTask.execute(jsonObject.getString("uri"));
            } else if (type == PositiveReminderManager.REMINDER_TYPE_TEXT) {
                thumbnail.setImageResource(R.drawable.text_placeholder);
                if (jsonObject.has("introtext")) {
                    textView.setText(jsonObject.getString("introtext"));
                    textContainerView.setVisibility(View.VISIBLE);
                }
            } else if (type == PositiveReminderManager.REMINDER_TYPE_VOICE) {
                thumbnail.setImageResource(R.drawable.voice_placeholder);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return returnedView;
    }

    /**
     * Replaces the array; the adapter does not notify the list itself, so cells change only when
     * they are next bound.
     */
    public void setItems(JSONArray items){
        this.items = items;
    }

    /**
     * Links a thumbnail view to the position it currently shows; stored as the view's tag and
     * shared with the tasks loading into it.
     */
    private static class ViewHolder {
        public int position;
        public ImageView thumbnail;

        public ViewHolder(int position, ImageView thumbnail) {
            this.position = position;
            this.thumbnail = thumbnail;
        }
    }
    private class LoadThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The position of the view in the adapter.
         */
        private int mPosition;

        /**
         * The holder of the view for which this thumbnail is loaded.
         */
        private ViewHolder mHolder;

        public LoadThumbnailTask(int position, ViewHolder holder) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String uri = params[0];
            Bitmap image = null;
            Bitmap newBitmap;

            try {
                // Resolves the uri to a file path through AssetUtil, decodes it and cuts a
                // fixed-size thumbnail; any failure is printed and leaves the result null.
                newBitmap = AssetUtil.decodeFile(AssetUtil.getImagePath(context,Uri.parse(uri)));
                image = ThumbnailUtils.extractThumbnail(newBitmap, thumbWidth, thumbHeight);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. The bitmap is set only if the cell still shows this task's
            // position and decoding succeeded; otherwise the placeholder stays.
            if (mHolder.position == mPosition && result != null) {
                mHolder.thumbnail.setImageBitmap(result);
            }
        }
    }

    /**
     * Looks up the track behind a media uri, reads its album id and decodes that album's art from
     * the media store into a thumbnail.
     */
    private class LoadAlbumThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The position of the view in the adapter.
         */
        private int mPosition;

        /**
         * The holder of the view for which this thumbnail is loaded.
         */
        private ViewHolder mHolder;

        public LoadAlbumThumbnailTask(int position, ViewHolder holder) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String uri = params[0];
            Bitmap image = null;
            InputStream in = null;
            Cursor musicCursor = null;
            try
            {
                String[] proj =
                        {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ALBUM_ID

                        };

                musicCursor =  context.getContentResolver().query(Uri.parse(uri), proj, null, null, null);
                // If the query finds no row, the getString call below throws and the catch leaves
                // the image null.
                musicCursor.moveToFirst();

                String artistName = musicCursor.getString(1);
                String songTitle = musicCursor.getString(2);

                int albumId = musicCursor.getInt(3);
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                in = context.getContentResolver().openInputStream(albumArtUri);

                Bitmap bitmap = BitmapFactory.decodeStream(in);
                image = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor and the stream whether or not decoding succeeded.
                if (musicCursor != null)
                    musicCursor.close();
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Same check as the photo task: only a cell still at this task's position gets the
            // bitmap.
            if (mHolder.position == mPosition && result != null) {
                mHolder.thumbnail.setImageBitmap(result);
            }
        }
    }}
