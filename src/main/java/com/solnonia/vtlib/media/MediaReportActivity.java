/*
 * Lets the user edit the comment of a MediaMessage, add camera photos, dictate text and remove
 * photos, then returns the message in the result intent. The message comes from saved state or the
 * launching intent; thumbnails of its media are decoded in the background once storage permission
 * is held. A capture goes through camera result, then in-place compression, then onCompressed,
 * which adds the media and its thumbnail. Tapping a thumbnail opens a confirmation dialog, and
 * onPositive moves that media to the removed list. Child index i of previewContainer must stay the
 * thumbnail of media i, because removal uses one index for both.
 */
package com.solnonia.vtlib.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.meltaza.ClickDebouncer;
import app.core.lib.R;
import app.dialogs.ConfirmationDialog;
import app.dialogs.ErrorDialogFragment;
import app.permission.Permission;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import com.solnonia.vtlib.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaReportActivity extends BaseActivity
        implements View.OnClickListener, ConfirmationDialog.ConfirmationDialogListener, MediaUtils.OnCompressedListener, PermissionCallback {

    private static final String TAG = "MediaReportActivity";

    private EditText commentField;
    private LinearLayout previewContainer;
    /**
     * A new task is created on each loadThumbnails call; onDestroy reads it, so it must be set
     * before the activity can be destroyed.
     */
    private ThumbnailLoadTask thumbnailTask;
    /**
     * Output uri for the pending capture. It is kept in saved state because the activity may be
     * recreated while the camera app runs.
     */
    private Uri mediaUri;
    /**
     * Holds the captured media between onActivityResult and the later onCompressed callback.
     */
    private Media currentMedia;
    private MediaMessage mediaMessage;
    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true, so the camera button is hidden only when the caller passes false.
        boolean showCamera = getIntent().getBooleanExtra("showCamera", true);
        // After recreation the saved copy wins over the intent extra, so captures and removals
        // made earlier survive. On a first start the launching intent must carry extras with a
        // MediaMessage under "mediaMessage".
        mediaMessage = savedInstanceState != null
                ? (MediaMessage) savedInstanceState.getSerializable("media_message")
                : (MediaMessage) getIntent().getExtras().get("mediaMessage");
        permissionHelper = new PermissionHelper(this);
        setContentView(R.layout.activity_media_report);
        commentField = (EditText) findViewById(R.id.image_report_message);
        commentField.setText(mediaMessage.getComment());

        Button voiceButton = (Button) findViewById(R.id.btnVoiceComment);
        Button cameraButton = (Button) findViewById(R.id.btnCamera);

        TextView title = (TextView) findViewById(R.id.commentDialogTitle);
        title.setText(String.format(getString(R.string.media_report_title_format), mediaMessage.getTitle()));

        findViewById(R.id.adddvirCommentOk).setOnClickListener(this);
        findViewById(R.id.adddvirCommentCancel).setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        cameraButton.setVisibility(showCamera ? View.VISIBLE : View.GONE);
        previewContainer = (LinearLayout) findViewById(R.id.previewImageContainer);
        // The permission request is asynchronous. loadThumbnails below starts decoding only if
        // storage access is already held; otherwise the grant callback with code 4 calls it again.
        requestStoragePermission();
        loadThumbnails(mediaMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the worker; the background loop also checks isCancelled
        // before each image.
        if (thumbnailTask.getStatus() != AsyncTask.Status.FINISHED) {
            thumbnailTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mediaUri = (Uri) savedInstanceState.getParcelable("media_uri");
        mediaMessage = (MediaMessage) savedInstanceState.getSerializable("media_message");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("media_uri", mediaUri);
        outState.putSerializable("media_message", mediaMessage);
    }

    /**
     * A fresh task is needed because an AsyncTask can execute only once. Without storage
     * permission the task is created but never started, and onDestroy still finds it non-null.
     */
    private void loadThumbnails(MediaMessage mediaMessage) {
        thumbnailTask = new ThumbnailLoadTask();

        if (PermissionHelper.hasPermission(this, Permission.Storage)) {
            thumbnailTask.execute(mediaMessage.getMedia().toArray(new Media[mediaMessage.getMedia().size()]));
        }
    }

    private void startCameraCapture() {
        // Null when the pictures directory cannot be created; onActivityResult then ignores the
        // capture result.
        mediaUri = MediaUtils.getOutputMediaUri(getAppContext(), MediaUtils.MediaType.IMAGE);

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
            // request code 5: image capture
            startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            String errMsg = getAppContext().getString(R.string.error_no_camera_application_installed);
            ErrorDialogFragment.Companion
                    .newInstance(errMsg)
                    .show(getSupportFragmentManager(), "ActivityNotFoundError");
            Log.e(TAG, errMsg, e);
        }
    }

    private void addThumbnail(Bitmap thumbnailOriginal) {
        final ImageView thumbnail = new ImageView(this);
        thumbnail.setImageBitmap(thumbnailOriginal);
        thumbnail.setPadding(10, 10, 10, 10);
        // The index is looked up when tapped rather than when created, so it stays correct after
        // earlier thumbnails are removed.
        thumbnail.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putInt("imageIndex", previewContainer.indexOfChild(thumbnail));
            // The extras bundle goes into the dialog's arguments; onPositive reads it back under
            // "extras".
            ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(null, getString(R.string.remove_media_image_confirmation_message), extras);
            dialog.show(getSupportFragmentManager(), null);
        });
        previewContainer.addView(thumbnail);
    }

    @Override
    public void onClick(View v) {
        // Cancel returns the same MediaMessage as OK, so removals made here reach the caller
        // either way; only OK copies the edited comment into it.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("mediaMessage", mediaMessage);

        if (v.getId() == R.id.adddvirCommentCancel) {
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        } else if (v.getId() == R.id.adddvirCommentOk) {
            mediaMessage.setComment(commentField.getText().toString());
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (v.getId() == R.id.btnVoiceComment) {
            if (PermissionHelper.hasPermission(this, Permission.Microphone)) {
                startSpeechRecognition();
            } else {
                // request code 2: microphone permission
                permissionHelper.requestPermissions(new Permission[]{Permission.Microphone}, 2, this);
            }
        } else if (v.getId() == R.id.btnCamera) {
            // Ignores a rapid repeat tap so the camera isn't launched twice.
            if (ClickDebouncer.INSTANCE.isRapidClick())
                return;

            if (PermissionHelper.hasPermission(this, Permission.Camera)) {
                startCameraCapture();
            } else {
                // request code 1: camera permission
                permissionHelper.requestPermissions(new Permission[]{Permission.Camera}, 1, this);
            }
        }
    }


    /**
     * Decodes each media file to a rotated thumbnail off the UI thread. Bitmaps are published one
     * at a time in media-list order, and onProgressUpdate appends them on the UI thread, which
     * keeps view index equal to media index.
     */
    private class ThumbnailLoadTask extends AsyncTask<Media, Bitmap, Void> {

        @Override
        protected Void doInBackground(Media... params) {
            for (Media media : params) {
                if (isCancelled()) {
                    return null;
                }

                int rotation = MediaUtils.getImageRotation(media);
                // The 200 target makes decodeSampledBitmapFromPath sample by the larger side
                // divided by 200, and rotation then follows the EXIF orientation.
                Bitmap resizedBitmap = MediaUtils.rotateBitmap(MediaUtils.decodeSampledBitmapFromPath(media.getAbsolutePath(), 200), rotation);
                publishProgress(resizedBitmap);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);

            for (Bitmap bitmap : values) {
                addThumbnail(bitmap);
            }
        }

    }

    private void requestStoragePermission() {
        if (!PermissionHelper.hasPermission(this, Permission.Storage)) {
            // request code 4: storage permission
            permissionHelper.requestPermissions(new Permission[]{Permission.Storage}, 4, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<? extends Permission> perms) {
        switch (requestCode) {
            case 4:
                loadThumbnails(mediaMessage);
                break;
            case 1:
                startCameraCapture();
                break;
            case 2:
                startSpeechRecognition();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<? extends Permission> perms) {

    }


    @SuppressWarnings("deprecation")
    @Override
    public void onCompressed(int resultCode) {
        if (resultCode == RESULT_OK) {
            int rotation = MediaUtils.getImageRotation(currentMedia);
            Bitmap thumbnail = MediaUtils.rotateBitmap(MediaUtils.decodeSampledBitmapFromPath(currentMedia.getAbsolutePath(), 200), rotation);
            mediaMessage.getMedia().add(currentMedia);
            addThumbnail(thumbnail);
        }
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {
        Bundle extras = dialogFragment.getArguments().getBundle("extras");
        // The same index removes the view and the media entry, which relies on the index alignment
        // kept by the thumbnail code.
        int index = extras.getInt("imageIndex");
        previewContainer.removeViewAt(index);
        mediaMessage.moveToRemoved(mediaMessage.getMedia().get(index));
    }

    @Override
    public void onNegative(DialogFragment dialogFragment) {
        // Do nothing
    }

    @Override
    public void onNeutral(DialogFragment dialogFragment) {
        // Do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5:
                // Without an output uri (no picture folder) there is no file to add.
                if (resultCode == RESULT_OK && mediaUri != null) {
                    currentMedia = new Media(mediaUri);
                    // The media is added together with its thumbnail when onCompressed reports
                    // RESULT_OK. compressImage does nothing without storage permission; then the
                    // media is added here, and the grant's loadThumbnails (code 4) shows it.
                    if (!PermissionHelper.hasPermission(this, Permission.Storage)) {
                        mediaMessage.getMedia().add(currentMedia);
                    }
                    // Asks for storage access only when it is missing; if granted, code 4 reloads
                    // every thumbnail, including this media.
                    requestStoragePermission();
                    MediaUtils.compressImage(currentMedia, this);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.user_canceled),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.error_image_capture_failed),
                            Toast.LENGTH_LONG).show();
                }

                break;
            // Speech result: the first entry of the recognizer's list is appended after the
            // current text.
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    String editTextString = commentField.getText().toString();
                    String speechString = result.get(0);

                    // For example, "Brake light" plus "left side" gives "Brake light left side";
                    // an empty field yields a leading space.
                    commentField.setText(editTextString + " " + speechString);
                }
                break;
        }
    }

    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form model, for dictation rather than short commands.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            // request code 3: speech recognition
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            Toast t = Toast.makeText(getApplicationContext(),
                    getString(R.string.error_device_doesnt_support_speech_to_text),
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button: the message goes back with RESULT_CANCELED and the
        // typed comment is not copied into it.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mediaMessage", mediaMessage);
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }
}
