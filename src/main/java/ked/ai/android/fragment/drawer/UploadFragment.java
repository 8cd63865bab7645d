/*
 * Lets the user pick a gallery image or take a camera photo, then uploads it in two network steps.
 * Both pickers return through onActivityResult, which stores the file path in selectedPath and
 * calls encryptTask with the session's user id. That POST's success callback passes selectedPath,
 * the returned results and the upload URL to SendImageHttpPost. On the camera path, MainActivity
 * holds the captured image Uri and the current photo path between dispatchTakePhotoIntent and
 * onActivityResult. The host activity is also kept as a static listener, so the static uploaded
 * method can report a finished upload.
 */
package ked.ai.android.fragment.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.model.ninja.NinjaContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SendImageHttpPost;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

public class UploadFragment extends Fragment {
    private static final String TAG = UploadFragment.class.getSimpleName();
    /**
     * Request code that tells a gallery result apart from REQUEST_TAKE_PHOTO in onActivityResult.
     */
    private static final int IMAGE_PICKER_SELECT = 999;

    private ProgressDialog pd;
    /**
     * Set from the app name each time a photo file is created, and used as the folder under the
     * public Pictures directory.
     */
    static String IMAGE_DIRECTORY_NAME;
    static final int REQUEST_TAKE_PHOTO = 11111;
    private String selectedPath;
    private String upload_item_url;
    private String errorMsg;
    /**
     * Static so uploaded() can reach the host without an instance; it is set on every attach, so
     * it holds the most recently attached host.
     */
    static OnUploadedItemListener uListener;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_upload,container,false);
        Button btnGallery = (Button) rootView.findViewById(R.id.btnGallery);
        Button btnCamera = (Button) rootView.findViewById(R.id.btnCamera);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dispatchTakePhotoIntent();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchGalleryIntent();
            }
        });




        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Upload URL
        upload_item_url = "https://market.example/api/v2/item/new";

        //Progress Dialog
        pd = new ProgressDialog(getActivity());

    }

    private void dispatchGalleryIntent() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The picked image comes back through onActivityResult under IMAGE_PICKER_SELECT.
        startActivityForResult(i, IMAGE_PICKER_SELECT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Get the Uid of the user from SessionManager
        SessionManager session = new SessionManager(getActivity());
        // This user id is what gets posted to the encryption endpoint, whichever source the image
        // came from.
        String uid = session.getUserDetails().get("user_id");

        // Camera branch: the photo was written to the file chosen in dispatchTakePhotoIntent,
        // whose path MainActivity kept while the camera ran. A result other than RESULT_OK fails
        // both branches, so nothing is uploaded.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            //Add Image to Gallery
            addPhotoToGallery();
            MainActivity mainActivity = (MainActivity) getActivity();
            selectedPath = mainActivity.getCurrentPhotoPath();
            //Start Encryption and Posting
            encryptTask(uid);

        }
        //For Gallery
        else if(requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK){
            //Get selected image path from Gallery
            MainActivity mainActivity = (MainActivity) getActivity();
            // Gallery branch: the path comes from the MediaStore row behind the returned Uri.
            selectedPath = getImagePathFromGalleryData(data, mainActivity);

            //Start Encryption and Posting
            encryptTask(uid);



        }
    }

    private String getImagePathFromGalleryData(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Expects data to carry a content Uri that resolves to at least one row with a file path
        // in the DATA column; the first row's value is returned.
        Cursor cursor = context.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;

    }

    /**
     * The argument, a user id at both call sites, is posted under the key string. The dialog
     * cannot be cancelled and stays up until one of the two listeners dismisses it.
     */
    public void encryptTask(String text){

        pd.setMessage("Uploading...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);

        pd.show();

        String url = "https://market.example/api/v2/test_encryption";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("string",text);

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        GsonRequest<NinjaContainer> myReq = new GsonRequest<NinjaContainer>(Request.Method.POST,
                url,
                NinjaContainer.class,
                params,
                responseSuccessEncrypt(),
                responseErrorEncrypt());

        // Caching is off so each upload gets a fresh response.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);

    }

    public Response.Listener<NinjaContainer> responseSuccessEncrypt() {
        return new Response.Listener<NinjaContainer>() {
            @Override
            public void onResponse(NinjaContainer response) {

                try{
                    //Do the post for posting image
                    SendImageHttpPost post = new SendImageHttpPost();
                    // Passes the encryption response's results, the chosen file path, upload_f and
                    // the upload URL set in onActivityCreated to the image post.
                    post.sendPost(getActivity(),selectedPath,response.getResults(),
                            "upload_f",upload_item_url);
                    pd.dismiss();
                }
                catch (Exception e){
                    // Any exception from the upload step closes the dialog and shows a failure
                    // toast.
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public Response.ErrorListener responseErrorEncrypt() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path turns the Volley error into a readable message and closes the
                // dialog.
                errorMsg = VolleyErrorHelper.getMessage(error,getActivity());
                pd.dismiss();
                Toast.makeText(getActivity(),errorMsg,Toast.LENGTH_SHORT).show();
            }
        };
    }


    private void dispatchTakePhotoIntent() {
        Intent takePictureIntent;

        // A device without any camera gets a toast, and no intent is started.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            MainActivity mainActivity = (MainActivity)getActivity();
            // Continue only if the File was successfully created
            File photoFile = null;
            try {
                // A failed file creation is reported with a toast and leaves photoFile null, so no
                // camera intent starts.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(mainActivity,
                        "There was a problem saving the photo...",
                        Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                Uri photoFileUri = Uri.fromFile(photoFile);
                mainActivity.setCapturedImageURI(photoFileUri);
                // Overwrites the file:-prefixed path that createImageFile stored with the Uri's
                // plain file path, which addPhotoToGallery later wraps in a File.
                mainActivity.setCurrentPhotoPath(photoFileUri.getPath());
                // EXTRA_OUTPUT makes the camera write the full image into that file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mainActivity.getCapturedImageURI());
                startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
            }
        }
    }


@SuppressLint("SimpleDateFormat")
private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyMMdd_HHmmss").format(new Date());
    // createTempFile puts a generated number between this prefix and the .jpg suffix, so two
    // photos taken in the same second still get distinct files.
    String imageFileName = "JPEG_" + timeStamp + "_";

    IMAGE_DIRECTORY_NAME = getResources().getString(R.string.app_name);

    File storageDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES),
            IMAGE_DIRECTORY_NAME
    );

    // A folder that cannot be created is only logged. createTempFile then throws IOException,
    // which dispatchTakePhotoIntent catches.
    if (! storageDir.exists()){
        if (! storageDir.mkdirs()){
            Log.e("TravellerLog :: ", "Problem creating Image folder");
        }
    }

    File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
    );

    // Store the file: path of the new image
    MainActivity mainActivity = (MainActivity)getActivity();
    mainActivity.setCurrentPhotoPath("file:" + image.getAbsolutePath());
    return image;
}
    private void addPhotoToGallery() {
        // Sends the photo file to the media scanner so it shows up in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        MainActivity mainActivity = (MainActivity)getActivity();
        File f = new File(mainActivity.getCurrentPhotoPath());
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Forwards to the last attached host; calling it before any attach throws, because uListener
     * is still null.
     */
    public static void uploaded(){
        uListener.onUploadedItem();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host lacks the interface, attaching fails with the activity named in the
            // message.
            uListener = (OnUploadedItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement OnUploadedItemListener");
        }
    }


    public interface OnUploadedItemListener{
        public void onUploadedItem();
    }

}
