/*
 * Edits an existing suggestion passed in through the intent. On start it selects the stored type,
 * fills in the text and shows the stored images, then lets the user change the type, the text and
 * up to three photos taken with the camera or picked from the gallery. On submit it walks
 * photoPaths in order. Remote URLs give their last path segment as a name, local files are
 * uploaded one at a time through uploadImage, and each name is appended to uploadedImageNames,
 * whose size is also the index of the next photo to handle. Once both lists are the same length,
 * submitSuggestion sends a PUT with the type, text and names, and the submitting flag blocks
 * repeat taps until resetSubmitState clears it.
 */
package com.mivedor.uticket.ui.act.suggestion;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.Models;
import app.common.ImageUtil;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The chosen type is not kept in a field: it is stored as the tag of typeContainer, and both the
 * enroll check and submitSuggestion read it from there.
 */
public class ActEditSuggestion extends BaseActivity {

    // UI Components
    private View typeContainer;
    private ImageView smileImage, angryImage, etcImage;
    private TextView smileText, angryText, etcText;
    private EditText contentEditText;
    private View addPhotoButton, emptyPhotoView;
    private TextView textLengthView;
    private LinearLayout photoContainer;
    private RequestManager glideManager;

    /**
     * The two request codes are used for both the permission request and startActivityForResult,
     * so the same value routes onRequestPermissionsResult and onActivityResult; being final ints
     * with constant initializers, they can also serve as switch case labels.
     */
    private final int cameraRequestCode = 1;   // 카메라 요청 코드
    private final int galleryRequestCode = 2;  // 이미지 선택 요청 코드
    /**
     * Path of the photo being handled right now: createImageFile overwrites it with every new temp
     * file, the gallery branch sets it from the media query, and onSaveInstanceState keeps it so
     * the camera result can still find its file if the activity is recreated meanwhile.
     */
    private String photoFilePath;
    /**
     * Attached photos in display order; entries are either remote URLs of stored images added by
     * addUploadedPhoto or local file paths added by addPhotoView, and their order matches the
     * views inserted into photoContainer.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private Models.Suggestion suggestion;
    /**
     * Filled only during submission, in the same order as photoPaths; its size is the index
     * uploadNextPhoto reads next.
     */
    private ArrayList<String> uploadedImageNames = new ArrayList<>();
    /**
     * True from a valid enroll tap until resetSubmitState runs, so a second tap while uploads or
     * the PUT are in flight is ignored.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enroll_suggestion);
        if (savedInstanceState != null) {
            // Restores the pending camera file path so onActivityResult can decode the file the
            // camera wrote.
            photoFilePath = savedInstanceState.getString("photoFilePath");
        }
        // fillSuggestion dereferences this object directly, so the screen expects the extra to be
        // present.
        suggestion = (Models.Suggestion) getIntent().getSerializableExtra("EXTRA_SUGGEST");
        // Views must be bound first, because fillSuggestion triggers clickListener and selectType,
        // which use the fields set here.
        initViews();
        fillSuggestion();
    }

    private void fillSuggestion() {
        // performClick runs the shared clickListener, so the type view's tag is what selectType
        // actually receives; a code matching none of the three branches leaves every icon
        // unselected.
        if(suggestion.suggestTypeCode.equals("SGT01")) {
            findViewById(R.id.v_smile).performClick();
        } else if(suggestion.suggestTypeCode.equals("SGT02")) {
            findViewById(R.id.v_angry).performClick();
        } else if(suggestion.suggestTypeCode.equals("SGT99")) {
            findViewById(R.id.v_etc).performClick();
        }
        // setText fires textWatcher, so the length counter shows the loaded text's length at once.
        contentEditText.setText(suggestion.suggestCont);
        if(suggestion.imgs != null && suggestion.imgs.size() > 0) {
            for(int i = 0; i< suggestion.imgs.size(); i++) {
                // Each stored image goes through addUploadedPhoto, so photoPaths starts with those
                // images' URLs ahead of any photo added later.
                addUploadedPhoto(suggestion.imgs.get(i));
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.v_smile:
                case R.id.v_angry:
                case R.id.v_etc:
                    // Each type view carries its type code as its tag, which becomes the value
                    // sent to the server.
                    selectType(view.getTag().toString());
                    break;
                case R.id.v_photo_empty:
                case R.id.bt_add_photo:
                    // Item 0 of the dialog array opens the camera path and item 1 the gallery
                    // path, so the order of arr_attach_photo must match these cases.
                    new AlertDialog.Builder(ActEditSuggestion.this).setItems(R.array.arr_attach_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    requestPhotoPermission(cameraRequestCode);
                                    break;
                                case 1:
                                    requestPhotoPermission(galleryRequestCode);
                                    break;
                            }
                        }
                    }).show();
                    break;
                case R.id.bt_enroll:
                    // Ignores taps while a submission chain is still running.
                    if (submitting) {
                        return;
                    }
                    String type = typeContainer.getTag().toString();
                    String content = contentEditText.getText().toString().trim();
                    // An empty type tag means no type was chosen; the toast asks for one and
                    // nothing is sent.
                    if (TextUtils.isEmpty(type)) {
                        Toast.makeText(getApplicationContext(), R.string.select_char_item, Toast.LENGTH_SHORT).show();
                        break;
                    } else if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getApplicationContext(), R.string.str_write_suggestion, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Set only after both checks pass, so a rejected tap leaves the button usable.
                    submitting = true;
                    if (photoPaths == null || photoPaths.size() == 0) {
                        // 이미지 없을때. 바로 게시
                        submitSuggestion(true);
                    } else {
                        // 이미지 있을때. 업로드하고 게시
                        uploadedImageNames.clear();
                        uploadNextPhoto();
                    }
                    break;
            }
        }
    };

    /**
     * The next index is the count of names gathered so far; for example, with photoPaths holding a
     * stored URL then a local file, the first call turns the URL into a name (1 of 2) and
     * recurses, and the second call uploads the file, whose callback adds the second name and, at
     * 2 of 2, submits.
     */
    private void uploadNextPhoto() {
        String photoPath =  photoPaths.get(uploadedImageNames.size());
        if(photoPath.startsWith("http")) {
            // Stored images are not uploaded again: the segment after the last slash is reused as
            // their name, so a URL ending in /abc.jpg contributes abc.jpg.
            String[] split = photoPath.split("/");
            String filename = split[split.length-1];
            uploadedImageNames.add(filename);
            if (photoPaths.size() == uploadedImageNames.size()) {
                submitSuggestion(true);
            } else {
                // 다음이미지 업로드 시작
                uploadNextPhoto();
            }
        } else {
            // The chain continues asynchronously inside uploadImage's onResponse, which either
            // calls back here or submits.
            uploadImage(photoPaths.get(uploadedImageNames.size()), true);
        }
    }

    private void initViews() {
        glideManager = com.bumptech.glide.Glide.with(this);
        findViewById(R.id.bt_back).setOnClickListener(clickListener);
        findViewById(R.id.v_smile).setOnClickListener(clickListener);
        findViewById(R.id.v_angry).setOnClickListener(clickListener);
        findViewById(R.id.v_etc).setOnClickListener(clickListener);
        findViewById(R.id.v_photo_empty).setOnClickListener(clickListener);
        findViewById(R.id.bt_add_photo).setOnClickListener(clickListener);
        findViewById(R.id.bt_enroll).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.bt_enroll)).setText(R.string.bt_modify);
        typeContainer = findViewById(R.id.v_type);

        smileImage = findViewById(R.id.iv_smile);
        angryImage = findViewById(R.id.iv_angry);
        etcImage = findViewById(R.id.iv_etc);
        smileText = findViewById(R.id.tv_smile);
        angryText = findViewById(R.id.tv_angry);
        etcText = findViewById(R.id.tv_etc);

        contentEditText = findViewById(R.id.et_text);
        contentEditText.addTextChangedListener(textWatcher);
        textLengthView = findViewById(R.id.tv_text_length);

        emptyPhotoView = findViewById(R.id.v_photo_empty);
        photoContainer = findViewById(R.id.v_photos);
        addPhotoButton = findViewById(R.id.bt_add_photo);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The counter shows the current length against a fixed 300; it displays the limit but
            // does not enforce it.
            textLengthView.setText(charSequence.length() + "/" + 300);
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Each case resets all three icons and label colours, so exactly one type looks active; for
     * example "SGT02" turns on only the angry icon and colours its label red.
     */
    private void selectType(String type) {
        switch (type) {
            case "SGT01":
                smileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_on));
                angryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_off));
                etcImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_off));
                smileText.setTextColor(getResources().getColor(R.color.p_orange8));
                angryText.setTextColor(getResources().getColor(R.color.p_gray25));
                etcText.setTextColor(getResources().getColor(R.color.p_gray25));
                break;
            case "SGT02":
                smileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_off));
                angryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_on));
                etcImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_off));
                smileText.setTextColor(getResources().getColor(R.color.p_gray25));
                angryText.setTextColor(getResources().getColor(R.color.p_red8));
                etcText.setTextColor(getResources().getColor(R.color.p_gray25));
                break;
            case "SGT99":
                smileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_smile_off));
                angryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_angry_off));
                etcImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_etc_on));
                smileText.setTextColor(getResources().getColor(R.color.p_gray25));
                angryText.setTextColor(getResources().getColor(R.color.p_gray25));
                etcText.setTextColor(getResources().getColor(R.color.p_blue));
                break;
        }
        // Stored after the switch for any string, including one matching no case, and read later
        // as the type to submit.
        typeContainer.setTag(type);
    }

    private void requestPhotoPermission(int requestCode) {
        if (requestCode == cameraRequestCode) {
            // Without camera permission the request is made and openCamera runs only once
            // onRequestPermissionsResult reports it granted.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                openCamera();
            }
        } else if (requestCode == galleryRequestCode) {
            // From API 33 image reading uses READ_MEDIA_IMAGES; older versions check
            // READ_EXTERNAL_STORAGE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 33 버전은 아래와 같이 권한을 요청
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
                    // Returning here defers openGallery to the permission callback.
                    return;
                }
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                return;
            }
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case cameraRequestCode:
                // grantResults is empty when the permission request is interrupted, so the length
                // check comes before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.need_permission_camera, Toast.LENGTH_SHORT).show();
                }
                break;
            case galleryRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.need_permission_storage, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 갤러리 열기
     */
    private void openGallery() {
        // 갤러리 열기
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setType("image/*");
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * 카메라를 실행
     */
    private void openCamera() {
        // 카메라 실행
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, nothing happens and no message is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // 카메라 이미지 생성
            File photoFile = createImageFile();
            if (photoFile != null) {
                // 전달하고자 하는 이미지 주소값
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), photoFile);
                // 실행한 카메라의 이미지 정보 전달
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // 이미지 생성
                startActivityForResult(cameraIntent, cameraRequestCode);
            }
        }
    }

    /**
     * Intent에 의해 실행한 카메라, 갤러리에 의해 이미지를 전달받음. 전달받은 이미지를 화면에 표시한다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photoBitmap = null;
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // The camera writes the full image to the EXTRA_OUTPUT file, so the bitmap is decoded
            // from that path rather than from the result intent.
            photoBitmap = BitmapFactory.decodeFile(photoFilePath);

            // 이미지 방향이 회전된 경우가 있다.
            int degree = ImageUtil.getRotation(photoFilePath);
            photoBitmap = ImageUtil.rotateBitmap(photoBitmap, degree);
            // The rotated bitmap overwrites the captured file, so later steps and the upload use
            // the upright image.
            ImageUtil.saveBitmap(photoBitmap, photoFilePath);

        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            // 이미지의 경로 접근
            photoFilePath = null;
            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null) {
                // The DATA column may be missing (index -1) or empty, in which case photoFilePath
                // stays null.
                int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && column >= 0) {
                    photoFilePath = cursor.getString(column);
                }

                // Cursor 종료
                cursor.close();
            }
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                // The bitmap comes from the content stream, while the path from the query is used
                // only for the extension, rotation and size checks.
                photoBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (photoBitmap != null && photoFilePath != null) {
            // The extension is the text after the last dot, compared without case: IMG_1.JPEG
            // passes, while photo.heic, or a path with no dot at all, shows the extension toast
            // and adds nothing.
            String[] split = photoFilePath.split("\\.");
            String extension = split[split.length - 1];
            if (!extension.equalsIgnoreCase("jpg") && !extension.equalsIgnoreCase("jpeg") && !extension.equalsIgnoreCase("png")) {
                Toast.makeText(this, R.string.fail_image_extension, Toast.LENGTH_SHORT).show();
                return;
            }


            // 이미지 방향이 회전된 경우가 있다.
            int degree = ImageUtil.getRotation(photoFilePath);
            // A rotated copy is saved to a new temp file, so the gallery original is left as it
            // was.
            if (degree > 0) {
                photoBitmap = ImageUtil.rotateBitmap(photoBitmap, degree);
                photoFilePath = createImageFile().getAbsolutePath();
                ImageUtil.saveBitmap(photoBitmap, photoFilePath);
            }
            long length = new File(photoFilePath).length();
            length = PointFormatter.bytesToMegabytes(length);
            float ratio = 2.0f;
            // While the file is over 10 by PointFormatter's megabyte conversion, each pass calls
            // scaleBitmap with the current width divided by 2, saves a new temp file and measures
            // it again; an exception skips the continue and reaches the break, keeping the last
            // saved file.
            while (length > 10) {
                try {
                    photoBitmap = ImageUtil.scaleBitmap(photoBitmap, photoBitmap.getWidth() / ratio);
                    photoFilePath = createImageFile().getAbsolutePath();
                    ImageUtil.saveBitmap(photoBitmap, photoFilePath);
                    length = PointFormatter.bytesToMegabytes(new File(photoFilePath).length());
                    continue;
                } catch (Exception e) {
                }
                break;
            }
            // The path recorded here is the file that uploadImage later sends.
            addPhotoView(photoFilePath, photoBitmap);
        }
    }

    private File createImageFile() {
        try {
            // createTempFile adds extra characters to this timestamp prefix, so two photos within
            // the same second still get different files.
            String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            // Side effect: every new temp file becomes the current photoFilePath; on IOException
            // the method returns null and leaves it unchanged.
            photoFilePath = photoFile.getAbsolutePath();
            return photoFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addPhotoView(String photoPath, Bitmap photo) {
        if(photoPaths == null) photoPaths = new ArrayList<>();
        // Uses the item view type defined in ActEnrollSuggestion, built with the application
        // context here but with the activity in addUploadedPhoto.
        ActEnrollSuggestion.AttachItemView attachItemView = new ActEnrollSuggestion.AttachItemView(getApplicationContext());
        attachItemView.photoView.setImageBitmap(photo);
        attachItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item view and its path are packed into a map on the delete button's tag,
                // which confirmDeletePhoto unpacks.
                Map<String, Object> map = new HashMap<>();
                map.put("view", attachItemView);
                map.put("path", photoPath);
                view.setTag(map);
                confirmDeletePhoto(view);
            }
        });
        // Inserting at the current photo count places the new view right after the existing photo
        // views, matching its position in photoPaths.
        photoContainer.addView(attachItemView, photoPaths.size());
        photoPaths.add(photoPath);
        updatePhotoVisibility();
    }

    private void addUploadedPhoto(Models.Image image) {
        ActEnrollSuggestion.AttachItemView attachItemView = new ActEnrollSuggestion.AttachItemView(this);
        attachItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("view", attachItemView);
                // The URL is kept as the path so uploadNextPhoto recognises this entry by its http
                // prefix and does not upload it again.
                map.put("path", image.imgNm);
                view.setTag(map);
                confirmDeletePhoto(view);
            }
        });
        // Stored images are loaded from their URL through Glide with a fixed query string appended
        // and center-cropped into the thumbnail.
        com.bumptech.glide.Glide.with(this).load(image.imgNm + "?w=200&h=200&c=Y").centerCrop().into(attachItemView.photoView);
        photoContainer.addView(attachItemView, photoPaths.size());
        photoPaths.add(image.imgNm);
        updatePhotoVisibility();
    }

    private void updatePhotoVisibility() {
        if (photoPaths == null || photoPaths.size() == 0) {
            emptyPhotoView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        } else {
            emptyPhotoView.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
            // The add button stays visible for one or two photos and hides at exactly three, which
            // is how the three-photo limit is enforced.
            if (photoPaths.size() != 3) {
                addPhotoButton.setVisibility(View.VISIBLE);
            } else {
                addPhotoButton.setVisibility(View.GONE);
            }
        }
    }

    private void confirmDeletePhoto(View view) {
        Map<String, Object> tag = (Map<String, Object>) view.getTag();
        View photo = (View) tag.get("view");
        String path = (String) tag.get("path");
        new ConfirmDialog(this, getString(R.string.str_delete_photo), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, Boolean confirmed) {
                if (confirmed) {
                    photoContainer.removeView(photo);
                    // List.remove with a String drops the first equal entry, keeping photoPaths in
                    // step with the view just removed.
                    photoPaths.remove(path);
                    updatePhotoVisibility();
                }
            }
        }).show();
    }

    public void uploadImage(String imagePath, boolean loading) {
        ApiRequest apiRequest = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
                // Every failure path resets state, so the user can tap submit again and the chain
                // restarts from the first photo.
                resetSubmitState();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // A non-null code field marks a server error: besides the toast, showError
                    // receives the code and any codeMsg, and the chain stops.
                    if (!object.isNull("code")) {
                        Toast.makeText(getApplicationContext(), "실패", Toast.LENGTH_SHORT).show();
                        ApiRequest.showError(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "", ActEditSuggestion.this);
                        resetSubmitState();
                    } else if (!object.isNull("imgNm")) {

                        String imgNm = object.getString("imgNm");
                        // The returned name is appended in upload order, keeping
                        // uploadedImageNames aligned with photoPaths.
                        uploadedImageNames.add(imgNm);
                        if (photoPaths.size() == uploadedImageNames.size()) {
                            // 업로드 종료
                            submitSuggestion(true);
                        } else {
                            // 다음이미지 업로드 시작
                            uploadNextPhoto();
                        }

                    } else {
                        Toast.makeText(ActEditSuggestion.this, R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
                        resetSubmitState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
                    resetSubmitState();
                }
            }
        });
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            File imageFile = new File(imagePath);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imgFile", imageFile.getName(), RequestBody.create(MultipartBody.FORM, imageFile))
                    .build();
            // The method must be set before send and execute, which use the prepared request.
            apiRequest.method = "POST";
            apiRequest.send(21028, null, params, requestBody, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetSubmitState() {
        // Clearing the names as well as the flag means a retry rebuilds the list from index 0
        // instead of appending to an earlier partial run.
        submitting = false;
        uploadedImageNames.clear();
    }

    private void submitSuggestion(boolean loading) {
        ApiRequest apiRequest = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                Toast.makeText(ActEditSuggestion.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
                resetSubmitState();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // An error code aborts the edit and reports it through showError.
                    if (!object.isNull("code")) {
                        ApiRequest.showError(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "", ActEditSuggestion.this);
                        resetSubmitState();
                    } else if(!object.isNull("dueDt")) {
                        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        // Deletes every file in the app's picture directory, including the temp
                        // files made by createImageFile, and then the directory itself.
                        if (dir.exists()) {
                            File[] files = dir.listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                            dir.delete();
                        }
                        new ConfirmDialog(ActEditSuggestion.this, getString(R.string.success_modify), getString(R.string.ok), "", ConfirmDialog.SINGLE_BUTTON, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, Boolean confirmed) {
                                if (confirmed) {
                                    // The result code tells the calling screen the suggestion
                                    // changed; the screen closes only once the dialog is
                                    // confirmed.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }).show();
                        // The state is reset as soon as the dialog appears, not when it is
                        // dismissed.
                        resetSubmitState();
                    } else {
                        Toast.makeText(ActEditSuggestion.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
                        resetSubmitState();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ActEditSuggestion.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
                    resetSubmitState();
                }
            }
        });
        try {
            int userIdx = AppPrefs.getUserSession(getApplicationContext()).getUserNo();
            String type = typeContainer.getTag().toString();
            String content = contentEditText.getText().toString().trim();
            // This is the same list object, not a copy, so it holds exactly the names collected by
            // the upload chain.
            ArrayList<String> images = uploadedImageNames;
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            // The suggestion number is passed as a path parameter, identifying which suggestion
            // the PUT replaces.
            String[] pathParams = {suggestion.suggestNo+""};
            // The JSON body combines the session's user number, the type tag, the trimmed text and
            // the collected image names.
            RequestBody requestBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildSuggestJson(-1, userIdx, type, content, images).toString());
            apiRequest.method = "PUT";
            apiRequest.send(21039, pathParams, params, requestBody, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is tracked under the enroll title, even though this is the edit screen.
        ScreenTracker.trackScreen(this, R.string.title_enroll_suggestion);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a process or configuration restart during camera capture can still find the
        // output file in onCreate.
        outState.putString("photoFilePath", photoFilePath);
    }
}
