/*
 * Lets a signed-in user write a suggestion about a store, pick one of three type codes, attach up
 * to three photos from the camera or gallery, and submit it. Each picked photo has its extension
 * checked, is rotated and shrunk when needed, then shows as a removable thumbnail while its file
 * path is kept in photoPaths. Submitting uploads those files one at a time and collects the
 * returned image names in uploadedImageNames. Only after the last upload succeeds does it post the
 * suggestion JSON that lists those names. Any failure resets the upload state, so the next tap
 * starts again from the first photo. A successful post empties the app's pictures directory and
 * finishes with RESULT_OK.
 */
package com.mivedor.uticket.ui.act.suggestion;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.ImageUtil;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.PointFormatter;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click listener, the activity-result handler and the
 * network callbacks. photoPaths and uploadedImageNames must stay in step: the index of the next
 * file to upload is always the count of names already returned.
 */
public class ActEnrollSuggestion extends BaseActivity {
    private TextView textLengthView;
    private EditText contentEdit;
    private ImageView smileIcon;
    private ImageView angryIcon;
    private ImageView etcIcon;
    private TextView smileText;
    private TextView angryText;
    private TextView etcText;
    private View typeView;

    private View photoEmptyView;
    private LinearLayout photoContainer;
    private View addPhotoButton;

    /**
     * Store passed in by the caller under the "EXTRA_STORE" extra; enroll reads its strNo as the
     * store id.
     */
    private Models.StoreSummary store;

    /**
     * The same codes serve both as permission request codes and as activity request codes. Being
     * final with constant initialisers makes them compile-time constants, which is what lets
     * onRequestPermissionsResult use them as switch case labels.
     */
    private final int cameraRequestCode = 1;
    private final int galleryRequestCode = 2;

    /**
     * Path of the photo being handled. createImageFile overwrites it each time it makes a file, so
     * after a rotate or shrink it points at the newest copy rather than the first one.
     */
    private String photoFilePath;

    /**
     * Local file paths of attached photos, in the same order as the thumbnails in photoContainer.
     */
    private ArrayList photoPaths = new ArrayList();
    /**
     * Server-side names returned by each successful upload; its size doubles as the position of
     * the next photo to send.
     */
    private ArrayList uploadedImageNames = new ArrayList();

    /**
     * Set when a submit starts and cleared by resetUploadState, so repeated taps on the enroll
     * button are ignored while a request chain is running.
     */
    private boolean uploading = false;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_add_photo :
                case R.id.v_photo_empty :
                    // Item 0 of the attach-photo array starts the camera path and item 1 the
                    // gallery path; both go through the permission check first.
                    new AlertDialog.Builder(ActEnrollSuggestion.this)
                            .setItems(R.array.arr_attach_photo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case 0 :
                                            checkPermissionAndPick(cameraRequestCode);
                                            break;

                                        case 1 :
                                            checkPermissionAndPick(galleryRequestCode);
                                            break;
                                    }
                                }
                            })
                            .show();
                    break;

                case R.id.bt_back:
                    onBackPressed();
                    break;

                case R.id.v_smile:
                case R.id.v_angry:
                case R.id.v_etc:
                    // Each type view carries its type code as a tag, and selectType copies that
                    // code into typeView's tag, which is what the enroll branch checks.
                    selectType(v.getTag().toString());
                    break;


                case R.id.bt_enroll:
                    if(uploading == false){
                        // typeView's tag is read with toString(), so the layout must give it a tag
                        // before any type is picked; an empty tag means no type has been chosen
                        // yet.
                        if(TextUtils.isEmpty(typeView.getTag().toString())){
                            Toast.makeText(getApplicationContext(), R.string.select_char_item, Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                            Toast.makeText(getApplicationContext(), R.string.str_write_suggestion, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            uploading = true;

                            // With no photos the suggestion is posted at once, still with
                            // isWithImage true. Otherwise the chain starts at index
                            // uploadedImageNames.size(), which is 0 after any reset.
                            if(photoPaths == null || photoPaths.size() == 0){
                                enroll(true);
                            }
                            else{
                                uploadImage((String)photoPaths.get(uploadedImageNames.size()), true);
                            }
                        }
                    }
                    break;
            }
        }
    };

    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against 300, e.g. 42 characters shows "42/300". The limit
            // itself is not enforced here.
            textLengthView.setText(s.length() + "/300");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bm = null;

        // The camera wrote its output to photoFilePath, either the one set by createImageFile or
        // the one restored in onCreate. The file is decoded, rotated by its stored rotation and
        // written back in place.
        if(requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK){
            bm = BitmapFactory.decodeFile(photoFilePath);
            bm = ImageUtil.rotateBitmap(bm, ImageUtil.getRotation(photoFilePath));
            ImageUtil.saveBitmap(bm, photoFilePath);
        }
        else if(requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK){
            // Cleared first so that a content URI without a usable DATA column leaves the path
            // null; the photo is then dropped at the check below even though a bitmap was decoded.
            photoFilePath = null;
            Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
            if(c != null){
                int dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
                if(c.moveToFirst() && dataColumn >= 0){
                    photoFilePath = c.getString(dataColumn);
                }
                c.close();
            }

            InputStream imageStream = null;
            try {
                imageStream = getContentResolver().openInputStream(data.getData());
                // The bitmap comes from the content stream rather than the file path, so it can be
                // decoded even when the path cannot be read directly.
                bm = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bm != null && photoFilePath != null) {
            // The extension is whatever follows the last dot, e.g. "/x/IMG_1.PNG" gives "PNG",
            // which passes the case-insensitive check. A path with no dot yields the whole path
            // and is rejected.
            String[] ext = photoFilePath.split("\\.");
            String extension = ext[ext.length - 1];

            if(!(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png"))){
                Toast.makeText(this, R.string.fail_image_extension, Toast.LENGTH_SHORT).show();
                return;
            }

            int orientation = ImageUtil.getRotation(photoFilePath);

            // A rotated copy goes into a new file from createImageFile, which also moves
            // photoFilePath to that copy, so the size loop and the attached path use the rotated
            // file.
            if(orientation > 0){
                bm = ImageUtil.rotateBitmap(bm, ImageUtil.getRotation(photoFilePath));
                ImageUtil.saveBitmap(bm, createImageFile().getAbsolutePath());
            }

            // Halve the image until the file is no larger than 10 MB
            while(PointFormatter.bytesToMegabytes(new File(photoFilePath).length()) > 10l){
                try {
                    bm = ImageUtil.scaleBitmap(bm, bm.getWidth() / 2.0f);
                    ImageUtil.saveBitmap(bm, createImageFile().getAbsolutePath());
                } catch (Exception e) {
                    break;
                }
            }

            // The path attached is the latest file photoFilePath points to, which is the file that
            // will later be uploaded.
            addPhotoView(photoFilePath, bm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enroll_suggestion);

        // Restores the pending camera output path when the activity is recreated, for example
        // while the camera app is in front, so onActivityResult can still find the file.
        if(savedInstanceState != null){
            photoFilePath = savedInstanceState.getString("photoFilePath");
        }

        store = (Models.StoreSummary)getIntent().getSerializableExtra("EXTRA_STORE");

        bindViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first grant result is used to decide whether to continue straight into the camera or
        // gallery; on denial only a toast is shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case cameraRequestCode :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.need_permission_camera, Toast.LENGTH_SHORT).show();
                }
                break;

            case galleryRequestCode :
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.need_permission_storage, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(this, R.string.title_enroll_suggestion);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so the camera result can still be decoded after the activity is destroyed and
        // recreated.
        outState.putString("photoFilePath", photoFilePath);
    }

    private void bindViews(){
        findViewById(R.id.bt_back).setOnClickListener(buttonClickListener);
        findViewById(R.id.v_smile).setOnClickListener(buttonClickListener);
        findViewById(R.id.v_angry).setOnClickListener(buttonClickListener);
        findViewById(R.id.v_etc).setOnClickListener(buttonClickListener);
        findViewById(R.id.v_photo_empty).setOnClickListener(buttonClickListener);
        findViewById(R.id.bt_add_photo).setOnClickListener(buttonClickListener);
        findViewById(R.id.bt_enroll).setOnClickListener(buttonClickListener);

        typeView = findViewById(R.id.v_type);

        smileIcon = (ImageView)findViewById(R.id.iv_smile);
        angryIcon = (ImageView)findViewById(R.id.iv_angry);
        etcIcon = (ImageView)findViewById(R.id.iv_etc);

        smileText = (TextView)findViewById(R.id.tv_smile);
        angryText = (TextView)findViewById(R.id.tv_angry);
        etcText = (TextView)findViewById(R.id.tv_etc);

        contentEdit = (EditText)findViewById(R.id.et_text);
        contentEdit.addTextChangedListener(contentTextWatcher);
        textLengthView = (TextView)findViewById(R.id.tv_text_length);


        photoEmptyView = findViewById(R.id.v_photo_empty);
        photoContainer = (LinearLayout)findViewById(R.id.v_photos);

        addPhotoButton = findViewById(R.id.bt_add_photo);
    }

    /**
     * Shows the empty placeholder when there are no photos, otherwise the thumbnail row. The add
     * button is hidden at exactly three photos, which caps how many can be attached from this
     * screen.
     */
    private void updatePhotoVisibility(){
        if(photoPaths == null || photoPaths.size() == 0){
            photoEmptyView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
        else{
            photoEmptyView.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);

            if(photoPaths.size() != 3){
                addPhotoButton.setVisibility(View.VISIBLE);
            }
            else{
                addPhotoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the permission for the requested source and either asks for it, in which case
     * onRequestPermissionsResult resumes the flow, or opens the camera or gallery directly.
     */
    private void checkPermissionAndPick(int requestCode){
        if(requestCode == cameraRequestCode){
            int permissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

            if(permissionState != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(ActEnrollSuggestion.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
            else{
                openCamera();
            }
        }
        else if(requestCode == galleryRequestCode){
            // From Android 13 (TIRAMISU) onward, image reading is covered by READ_MEDIA_IMAGES.
            // Earlier versions use READ_EXTERNAL_STORAGE.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                int readPermissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);

                if(readPermissionState != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(ActEnrollSuggestion.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, galleryRequestCode);
                    return;
                }
            }
            else{
                int readPermissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

                if(readPermissionState != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(ActEnrollSuggestion.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, galleryRequestCode);
                    return;
                }
            }

            openGallery();
        }
    }

    /**
     * Highlights the icon and label colour of the chosen type and greys the other two. Only the
     * three known codes change the visuals, but any code is still stored in typeView's tag.
     */
    private void selectType(String typeCode){
        switch (typeCode){
            case "SGT01" :
                smileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_on));
                angryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_off));
                etcIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_off));

                smileText.setTextColor(getResources().getColor(R.color.p_orange8));
                angryText.setTextColor(getResources().getColor(R.color.p_gray25));
                etcText.setTextColor(getResources().getColor(R.color.p_gray25));
                break;

            case "SGT02" :
                smileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_off));
                angryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_on));
                etcIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_off));

                smileText.setTextColor(getResources().getColor(R.color.p_gray25));
                angryText.setTextColor(getResources().getColor(R.color.p_red8));
                etcText.setTextColor(getResources().getColor(R.color.p_gray25));
                break;

            case "SGT99" :
                smileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_off));
                angryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_off));
                etcIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_on));

                smileText.setTextColor(getResources().getColor(R.color.p_gray25));
                angryText.setTextColor(getResources().getColor(R.color.p_gray25));
                etcText.setTextColor(getResources().getColor(R.color.p_blue));
                break;
        }

        // The stored tag is read both by the enroll validation and as the type code sent in the
        // request.
        typeView.setTag(typeCode);
    }

    private void openGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setType("image/*");
        startActivityForResult(intent, galleryRequestCode);
    }

    private void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the capture intent, nothing happens. If createImageFile fails and
        // returns null, nothing happens either.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            photoFile = createImageFile();

            if (photoFile != null) {
                // The FileProvider authority used is the package name, and the camera app writes
                // the full-size image to that URI rather than returning a thumbnail.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, cameraRequestCode);
            }
        }
    }

    /**
     * The thumbnail is inserted at index photoPaths.size(), i.e. after the existing photos and
     * before any other children of the container. The path is then appended so both stay in the
     * same order.
     */
    private void addPhotoView(String path, Bitmap photoBitmap){
        if(photoPaths == null){
            photoPaths = new ArrayList();
        }

        final AttachItemView item = new AttachItemView(getApplicationContext());
        item.photoView.setImageBitmap(photoBitmap);
        item.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's tag carries the thumbnail view and its path, so
                // confirmDeletePhoto can remove both after confirmation.
                Map map = new HashMap();
                map.put("view", item);
                map.put("path", path);
                v.setTag(map);

                confirmDeletePhoto(v);
            }
        });

        photoContainer.addView(item, photoPaths.size());
        photoPaths.add(path);

        updatePhotoVisibility();
    }

    /**
     * One thumbnail row item inflated from item_attach, exposing its image view and delete button
     * to the activity.
     */
    protected static class AttachItemView extends LinearLayout {
        protected ImageView photoView;
        protected View deleteButton;
        private View itemView;

        public AttachItemView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true puts the layout inside this LinearLayout, and the
            // returned view is this object itself.
            itemView = inflater.inflate(R.layout.item_attach, this, true);

            bindViews();
        }

        private void bindViews(){
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            deleteButton = itemView.findViewById(R.id.bt_delete);
        }
    }

    private void confirmDeletePhoto(View v){
        Map map = (Map)v.getTag();
        final View view = (View)map.get("view");
        final String path = (String)map.get("path");

        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, Boolean okClick) {
                if(okClick){
                    photoContainer.removeView(view);
                    // Removes the first entry equal to the path, so if the same path was attached
                    // twice only one entry goes, together with its view.
                    photoPaths.remove(path);

                    updatePhotoVisibility();
                }
            }
        };

        ConfirmDialog confirmDialog = new ConfirmDialog(ActEnrollSuggestion.this, getString(R.string.str_delete_photo), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, listener);
        confirmDialog.show();
    }

    /**
     * Creates an empty .jpg in the app's external pictures directory, named from the current time
     * plus the random suffix that createTempFile adds, and records its path in photoFilePath. On
     * IOException it returns null and leaves photoFilePath unchanged.
     */
    private File createImageFile(){
        File image = null;

        try{
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = timeStamp;
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            photoFilePath = image.getAbsolutePath();
        }
        catch(IOException e){
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Posts the suggestion as JSON built from the store number, the user number from the saved
     * session, the selected type code, the trimmed text and the uploaded image names. The auth key
     * and app type are sent as separate parameters.
     */
    private void enroll(boolean isWithImage){
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();

                Toast.makeText(ActEnrollSuggestion.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();

                resetUploadState();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject resultJson = new JSONObject(response.body().string());

                    // A non-null "code" in the reply is treated as a server error and shown
                    // through ApiRequest.showError; any other reply must carry "dueDt" to count as
                    // success.
                    if(!resultJson.isNull("code")){
                        ApiRequest.showError(resultJson.getInt("code"), resultJson.isNull("codeMsg") ? "" : resultJson.getString("codeMsg"), ActEnrollSuggestion.this);
                        resetUploadState();
                    }
                    else{
                        if(!resultJson.isNull("dueDt")){
                            // On success every file in the app's pictures directory is deleted,
                            // including the camera and resized copies, followed by the directory
                            // itself.
                            File albumPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                            if(albumPath.exists()){
                                File[] deleteFiles= albumPath.listFiles();
                                for (File file : deleteFiles){
                                    file.delete();
                                }

                                albumPath.delete();
                            }

                            ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog, Boolean okClick) {
                                    if(okClick){
                                        // The caller learns of the successful submit through
                                        // RESULT_OK only after the user closes the dialog.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            };

                            ConfirmDialog confirmDialog = new ConfirmDialog(ActEnrollSuggestion.this, getString(R.string.success_enroll), getString(R.string.ok), "", ConfirmDialog.SINGLE_BUTTON, listener);
                            confirmDialog.show();
                        }
                        else{
                            Toast.makeText(ActEnrollSuggestion.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();
                        }

                        // Runs after both success and a missing "dueDt", so the button becomes
                        // usable again even while the success dialog is open.
                        resetUploadState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(ActEnrollSuggestion.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();

                    resetUploadState();
                }
            }
        };

        ApiRequest request = new ApiRequest(this, isWithImage, callback);

        try {
            int storeId = store.strNo;
            int userNo = AppPrefs.getUserSession(getApplicationContext()).getUserNo();
            String typeCode = typeView.getTag().toString();
            String content = contentEdit.getText().toString().trim();

            // These names are only complete here when every upload in the chain succeeded, since
            // any upload failure clears the list before enroll can run.
            ArrayList list = uploadedImageNames;

            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            String json = ParamBuilder.buildSuggestJson(storeId, userNo, typeCode, content, list).toString();

            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, json);

            request.method = "POST";
            request.send(21038, null, params, body, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one file as multipart form field "imgFile" and, on success, calls itself for the
     * next photo or calls enroll after the last one. With three photos it sends index 0, then 1,
     * then 2, and when the name count reaches 3 it posts the suggestion.
     */
    public void uploadImage(String originalPath, boolean isWithImage) {
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();

                Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();

                resetUploadState();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject resultJson = new JSONObject(response.body().string());

                    if(!resultJson.isNull("code")){
                        Toast.makeText(getApplicationContext(), "실패", Toast.LENGTH_SHORT).show();
                        ApiRequest.showError(resultJson.getInt("code"), resultJson.isNull("codeMsg") ? "" : resultJson.getString("codeMsg"), ActEnrollSuggestion.this);
                        resetUploadState();
                    }
                    else{
                        if(!resultJson.isNull("imgNm")){
                            String imgNm = resultJson.getString("imgNm");
                            // The name is appended before the size comparison, so the list size at
                            // that point is the number of photos already uploaded and also the
                            // index of the next one.
                            uploadedImageNames.add(imgNm);

                            if(photoPaths.size() == uploadedImageNames.size()){
                                enroll(true);
                            }
                            else{
                                uploadImage((String)photoPaths.get(uploadedImageNames.size()), true);
                            }
                        }
                        else{
                            Toast.makeText(ActEnrollSuggestion.this, R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
                            resetUploadState();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();

                    resetUploadState();
                }
            }
        };

        ApiRequest request = new ApiRequest(this, isWithImage, callback);

        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            File photo = new File(originalPath);

            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("imgFile", photo.getName(), RequestBody.create(MultipartBody.FORM, photo))
                    .build();

            request.method = "POST";
            request.send(21028, null, params, body, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the names as well as the flag means any retry uploads every photo again from the
     * first one.
     */
    private void resetUploadState(){
        uploading = false;
        uploadedImageNames.clear();
    }
}
