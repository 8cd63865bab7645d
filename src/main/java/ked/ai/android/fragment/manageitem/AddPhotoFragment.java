/*
 * Lets the user pick one picture for an item, from the camera or from the gallery, inside a
 * full-screen dialog, and hands its file path to SendImageHttpPost for upload. onCreateDialog
 * reads the item id from the arguments, passes the session's user id to Authenticate, whose result
 * onEncrypted keeps in eUid, and wires the two buttons. onActivityCreated sets the folder the
 * camera writes into. onActivityResult closes the dialog and posts the chosen path with eUid and
 * the item id. The host activity must implement OnAddedPhotoListener, which the static added()
 * calls.
 */
package ked.ai.android.fragment.manageitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ked.ai.android.R;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.SendImageHttpPost;
import ked.ai.android.utils.SessionManager;

public class AddPhotoFragment extends DialogFragment implements Authenticate.OnEncryptedListener
{

    private final String TAG = AddPhotoFragment.class.getSimpleName();
    /**
     * Public Pictures folder named after the app; set in onActivityCreated and read by getTempFile
     * for each camera shot.
     */
    private File storageDir;
    private Button btnCamera, btnGallery;

    private String add_photo_url = "http://shop.example/api/item/upload_image";
    private String eUid;

    private String errorMsg;

    /**
     * Holds the camera's target file from the button click until onActivityResult; the gallery
     * branch also stores the picked picture's URI here.
     */
    private Uri mImageCaptureUri;

    public static final int CAMERA_REQUEST = 1;
    public static final int SELECT_PICTURE = 2;

    /**
     * Static, so added() and every instance share the item id last read from arguments.
     */
    private static String item_id;

    Authenticate encrypt;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature has to run before setContentView, which adds the content; the platform
        // rejects it afterwards.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.row_manage_add_photo);
        dialog.show();

        btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
        btnGallery = (Button) dialog.findViewById(R.id.btnGallery);

        // Without arguments the static item_id keeps the value an earlier instance set.
        if(getArguments() != null)
        {
            item_id = getArguments().getString("item_id");
        }

        SessionManager session = new SessionManager(getActivity());
        String uid = session.getUserDetails().get("user_id");

        encrypt = new Authenticate(getActivity(), this);

        // The result comes back through onEncrypted, which fills eUid for every upload below; an
        // exception here is only logged.
        try {
            encrypt.encrypt(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture to this file URI, so onActivityResult
                    // takes the path from mImageCaptureUri rather than from the result intent. Any
                    // exception while building the URI or starting the camera is logged and the
                    // camera is not opened.
                    mImageCaptureUri = getTempUri();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setType("image/*");
                // With EXTRA_ALLOW_MULTIPLE the picker can return several images as clip data;
                // onActivityResult uploads only the first.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String IMAGE_DIRECTORY_NAME = getResources().getString(R.string.app_name);

        storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
    }

    /**
     * Get the real path for image file, or null where the provider has none
     */
    public String getPath(Uri contentUri)
    {
        // Only the DATA column is queried. The result is null when there is no cursor, no DATA
        // column or no row; the cursor is closed whenever one was returned.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    /**
     * Get temp file for camera picture
     */
    private Uri getTempUri()
    {
        return Uri.fromFile(getTempFile());
    }

    private File getTempFile()
    {
        File mediaFile;

        // Creates the folder on first use; null is returned only when it is missing and mkdirs
        // fails.
        if (!storageDir.exists() && !storageDir.mkdirs())
        {
            mediaFile = null;
        }
        else
        {
            // A second-precision timestamp names the file IMG_yyyyMMdd_HHmmss.jpg, so two shots
            // within the same second get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            mediaFile = new File(storageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks skip both branches: nothing is uploaded and the dialog stays
        // open.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CAMERA_REQUEST:

                    try {
                        // For the file URI made by getTempUri, getPath is the file system path the
                        // camera wrote to.
                        String selectedPath = mImageCaptureUri.getPath();
                        dismiss();

                        SendImageHttpPost post = new SendImageHttpPost();
                        post.sendPost(getActivity(), selectedPath, eUid, "addphoto_f", add_photo_url, item_id);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SELECT_PICTURE:

                    // Several pictures picked come as clip data: the first one is added
                    mImageCaptureUri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                    // A content URI has to be turned into a file path through the media store
                    // before upload; when none exists the dialog is already closed and only a
                    // toast appears.
                    String selectedPath = getPath(mImageCaptureUri);
                    dismiss();
                    if (selectedPath == null) {
                        Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    SendImageHttpPost post = new SendImageHttpPost();
                    try {
                        post.sendPost(getActivity(), selectedPath, eUid, "addphoto_f", add_photo_url, item_id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Forwards to the host attached most recently, since aListener is static and shared by all
     * instances.
     */
    public static void added(){
        aListener.onAddedPhoto();
    }

    public static interface OnAddedPhotoListener {

        public void onAddedPhoto();
    }

    static OnAddedPhotoListener aListener;

    @Override
    public void onAttach (Activity activity){
        super.onAttach(activity);

        //Verify that the host activity implements the callback interface
        try
        {
            //Instantiate the listener so we can send events to the host
            aListener = (OnAddedPhotoListener) activity;
        }
        catch (ClassCastException e) {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "Must implement OnUploadedItemListener");
        }
    }

    /**
     * Receives the result of encrypt(uid) from onCreateDialog; both upload branches send eUid.
     */
    @Override
    public void onEncrypted(String encrypted) {
        eUid = encrypted;
    }
}
