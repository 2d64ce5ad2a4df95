/*
 * Collects a user's real name, 18-character ID number and photos of both sides of the ID card,
 * then saves the name and number. Tapping a card image checks three permissions and opens
 * PermissionsActivity if any is missing; otherwise it offers the camera (request 200) or the
 * gallery (request 201). The chosen image is resized, then uploaded with the current side as type
 * 20 or 21, and success marks that side in uploadResult and swaps its icon. Confirm validates the
 * fields and both uploads, sends the save, posts a refresh event and closes the screen. imaPath
 * and currentType carry the pending picture between the dialog, onActivityResult and the upload.
 */
package com.obdalin.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.model.UploadImageBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.api.UploadImage;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.utils.BitmapUtils;
import com.obdalin.mall.utils.PermissionsChecker;
import com.obdalin.mall.utils.ShellUtils;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.TakePictureUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.utils.Utils;
import com.obdalin.mall.view.MyEditText;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InputIdCardInfoActivity extends BaseActivity implements View.OnClickListener, MyEditText.MyEditTextListener {


    /**
     * Intent extras kept for forwarding to VerifyCenterActivity when request 51 returns RESULT_OK.
     */
    private Bundle mBundle;
    private MyEditText et_name, et_id_card_num;
    private Button bt_confirm;
    /**
     * Path of the picture waiting to be resized. It is set to the camera target file when the
     * dialog opens and replaced by the gallery file's path when request 201 returns.
     */
    private String imaPath;
    private String mIdNum;
    private String mName;
    private ImageView iv_id_card_back, iv_id_card_font;
    private TextView tv_id_card_font, tv_id_card_back;
    /**
     * Side of the card being captured, 20 or 21. It is set only when a dialog option is tapped and
     * is read when the upload starts.
     */
    private int currentType;
    /**
     * Both side codes are sent as the upload's type parameter and also name the camera target
     * file, e.g. 20.PNG.
     */
    private final int IMAGE_TYPE_ID_CARD_FRONT = 20;
    private final int IMAGE_TYPE_ID_CARD_BACK = 21;
    /**
     * Index 0 is the front and 1 the back. Once a side is at 1, further taps on its image are
     * ignored, and both must be 1 to pass validation.
     */
    private int[] uploadResult = {0, 0}; // "0"表示未上传，"1"表示上传
    /**
     * Directory for camera pictures, ending in a slash; onCreate fills it from getDirPath.
     */
    private String mTmpImagePath = "";

    private String fontImg = "";
    private String backImg = "";

    private final String TAG = "InputIdCardInfoActivity";

    /**
     * Camera, phone state and external storage; picking either side requires all three.
     */
    private final String[] PERMITTIONS = new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getIntent().getExtras();

        Utils.delJPGFile(this);
        mTmpImagePath = getDirPath("obdalin");//在Sdcard中新建文件夹，得到路径地址
        ShellUtils.ChangeReadWritePermission(mTmpImagePath);
    }

    /**
     * 参数 dirName:你需要新建的文件夹的名字,在sdcard根目录下创建
     */
    private String getDirPath(String dirName) {
        // Builds <external storage>/<dirName>/, e.g. "/storage/emulated/0/obdalin/", and mkdir
        // creates only that last level. If the folder is missing and cannot be created, the
        // storage root with a trailing slash is returned instead, so both returns end in "/".
        String file = Environment.getExternalStorageDirectory().getPath() + "/" + dirName + "/";
        File destDir = new File(file);
        if (!destDir.exists()) {
            boolean mkdrs = destDir.mkdir();
            Log.e("mkdirs", mkdrs + "");
            if (!mkdrs) {
                return Environment.getExternalStorageDirectory().getPath() + "/";
            }
        }
        return file;
    }

    @Override
    protected void findViews() {
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        et_name = (MyEditText) findViewById(R.id.et_name);
        et_id_card_num = (MyEditText) findViewById(R.id.et_id_card_num);
        tv_id_card_font = (TextView) findViewById(R.id.tv_id_card_font);
        tv_id_card_back = (TextView) findViewById(R.id.tv_id_card_back);
        iv_id_card_back = (ImageView) findViewById(R.id.iv_id_card_back);
        iv_id_card_font = (ImageView) findViewById(R.id.iv_id_card_font);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_input_idcard_info;
    }

    @Override
    protected void setListensers() {
        bt_confirm.setOnClickListener(this);
        iv_id_card_back.setOnClickListener(this);
        iv_id_card_font.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any exception from a branch is caught and printed, so a failed tap leaves the screen
        // running.
        try {
            switch (v.getId()) {
                case R.id.bt_confirm:
                    if (isInputDataCompleted()) {
                        saveIdCardInformation();
                    }
                    break;

                case R.id.iv_id_card_font:
                    PermissionsChecker checkerFont = new PermissionsChecker(this);
                    // When permissions are missing, PermissionsActivity opens with request code 0
                    // and the picker is skipped. After granting, the user must tap the image
                    // again.
                    if (checkerFont.lacksPermissions(PERMITTIONS)) {
                        PermissionsActivity.startActivityForResult(this, 0, PERMITTIONS,
                                "使用" + GlobalParams.getAppName(mContext) + "，需要允许以下权限\n打开摄像头\n读写存储\n读取手机信息");
                    } else {
                        // Once the front upload has succeeded, taps on it do nothing, since
                        // nothing here resets uploadResult.
                        if (uploadResult[0] == 0) {
                            showGetPictureDialog(IMAGE_TYPE_ID_CARD_FRONT);
                        }
                    }
                    break;
                case R.id.iv_id_card_back:
                    PermissionsChecker checker = new PermissionsChecker(this);
                    if (checker.lacksPermissions(PERMITTIONS)) {
                        PermissionsActivity.startActivityForResult(this, 0, PERMITTIONS,
                                "使用" + GlobalParams.getAppName(mContext) + "，需要允许以下权限\n打开摄像头\n读写存储\n读取手机信息");
                    } else {
                        if (uploadResult[1] == 0) {
                            showGetPictureDialog(IMAGE_TYPE_ID_CARD_BACK);
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInputDataCompleted() {
        // Checks run in order and stop at the first failure with a toast: name, ID number, ID
        // length, front upload, back upload. Name and number are checked for emptiness only while
        // their fields are visible.
        if (et_name.getVisibility() == View.VISIBLE &&
                (et_name.getEditTextString() == null || "".equals(et_name.getEditTextString()))) {
            ToastUtil.showToast(mContext, "请输入姓名");
            return false;
        }

        if (et_id_card_num.getVisibility() == View.VISIBLE &&
                (et_id_card_num.getEditTextString() == null || "".equals(et_id_card_num.getEditTextString()))) {
            ToastUtil.showToast(mContext, "请输入身份证号");
            return false;
        }

        // Only the trimmed length is checked, not the characters: 18 characters pass, while 17 or
        // 19 fail. This line reads the ID field even when it is hidden.
        if (18 != et_id_card_num.getEditTextString().trim().length()) {
            ToastUtil.showToast(mContext, "身份证号格式不正确");
            return false;
        }
        if (uploadResult[0] == 0) {
            ToastUtil.showToast(mContext, "请上传身份证正面");
            return false;
        }

        if (uploadResult[1] == 0) {
            ToastUtil.showToast(mContext, "请上传身份证反面");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201://相册回调
                if (resultCode == RESULT_OK) {
                    try {
                        // A RESULT_OK with a null intent is reported as unsupported, and nothing
                        // is uploaded.
                        if (data == null)
                        {
                            ToastUtil.showToast(mContext, "该机型不支持选择图片，请拍照上传");
                            return;
                        }
                        Uri selectedImage = data.getData();
                        // The MediaStore DATA column gives the file-system path of the picked
                        // image; when the resolver returns no cursor, the Uri's own path is used.
                        // Any exception in this lookup or in the resize shows the same unsupported
                        // toast.
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            imaPath = c.getString(columnIndex);
                            c.close();
                        } else {
                            imaPath = selectedImage.getPath();
                        }
                        resizeImg(imaPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, "该机型不支持选择图片，请拍照上传");
                    }
                }
                break;
            case 200://拍照回调
                if (resultCode == RESULT_OK) {
                    // The camera wrote to imaPath, which showGetPictureDialog set before launching
                    // it, so no intent data is needed.
                    resizeImg(imaPath);
                }
                break;
            // Request 50 closes this screen whatever the result code. Request 51 first opens
            // VerifyCenterActivity with the original extras, but only on RESULT_OK. Request 0 from
            // the permission screen falls to default.
            case 50:
                backActivity();
                break;
            case 51:
                if (resultCode == RESULT_OK) {
                    gotoActivity(this, VerifyCenterActivity.class, mBundle);
                    backActivity();
                }
                break;
            default:
                break;
        }
    }


    private void saveIdCardInformation() {
        JSONObject requestObject = new JSONObject();
        try {
            mName = et_name.getEditTextString().trim();
            mIdNum = et_id_card_num.getEditTextString().trim();
            requestObject.put("real_name", mName);
            requestObject.put("id_num", mIdNum);
            requestObject.put("type", "2");
            requestObject.put("customer_id", UserUtil.getId(mContext));
            new SaveIdCardInformation(mContext).saveIdCardInformation(requestObject,
                    new BaseNetCallBack<SaveIdCardBean>() {
                        @Override
                        public void onSuccess(SaveIdCardBean data) {
                            // A null response and a response without data both count as failure: a
                            // toast appears, nothing is posted and the screen stays open.
                            if (data == null) {
                                ToastUtil.showToast(mContext, "数据失败");
                                return;
                            }
                            if (data.getData() == null) {
                                ToastUtil.showToast(mContext, "数据失败");
                                return;
                            }
                            // One event carries two messages, "refresh_verify_center" and
                            // "refresh_home_action", so both subscribers refresh from a single
                            // post before this screen closes.
                            BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_verify_center");
                            baseEventBusBean.addMsg("refresh_home_action");
                            EventBus.getDefault().post(baseEventBusBean);
                            backActivity();
                        }

                        @Override
                        public void onFailure(String msg, int errorType, int errorCode) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showGetPictureDialog(final int index) {
        // The camera target is the picture directory plus the side code, e.g. ".../obdalin/20.PNG"
        // for the front. Taking the same side again overwrites that file.
        imaPath = mTmpImagePath + index + ".PNG";

        final AlertDialog mAlertDialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before its window is configured. If getWindow() returns null, the
        // dialog stays shown with its default content and no handlers.
        mAlertDialog.show();
        final Window window = mAlertDialog.getWindow();
        if (null == window) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_get_picture, relativeLayout, false);
        window.setContentView(view);
        TextView takePhotoView = (TextView) view.findViewById(R.id.tv_take_a_picture);
        TextView pickPhotoView = (TextView) view.findViewById(R.id.tv_get_picture_from_photo);

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentType changes only when an option is picked, so dismissing the dialog any
                // other way keeps the previous side.
                currentType = index;
                TakePictureUtils takePictureUtils = new TakePictureUtils((Activity) mContext);
                takePictureUtils.getCamera(200, imaPath);
                mAlertDialog.dismiss();
            }
        });

        pickPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = index;
                // The gallery choice returns through request 201, where imaPath is replaced by the
                // picked file's path.
                BitmapUtils.getoSystemPhoto(mContext, 201);
                mAlertDialog.dismiss();
            }
        });
    }

    private void resizeImg(String path) {
        // Both outcomes end in an upload: success passes the callback's filePath, and failure
        // passes its msg string as the path.
        TakePictureUtils.resizeBitmap(path, new CallBack() {
            @Override
            public void onSuccess(String msg, String filePath) {
                uploadPhoto(filePath);
            }

            @Override
            public void onFailure(String msg, int errorType, int errorCode) {
                uploadPhoto(msg);
            }
        });
    }

    private void uploadPhoto(final String imagePath) {
        // The side is captured now, so the success handler updates the side that was uploaded even
        // if currentType changes while the request runs. Any value other than 20 is treated as the
        // back.
        final int type = currentType;
        UploadImage uploadImage = new UploadImage(mContext);
        JSONObject params = new JSONObject();
        try {
            params.put("customer_id", UserUtil.getId(mContext));
            params.put("type", currentType + "");
            // The parameters are signed before upload.
            uploadImage.uploadImage(SignUtils.signJsonNotContainList(params), imagePath, true,
                    new BaseNetCallBack<UploadImageBean>() {
                        @Override
                        public void onSuccess(UploadImageBean result) {
                            ToastUtil.showToast(mContext, "上传成功");
                            if (type == IMAGE_TYPE_ID_CARD_FRONT) {
                                iv_id_card_font.setImageResource(R.mipmap.lift_ok);
                                uploadResult[0] = 1;
                                tv_id_card_font.setText("");
                                fontImg = imagePath;

                            } else {
                                iv_id_card_back.setImageResource(R.mipmap.lift_ok);
                                uploadResult[1] = 1;
                                tv_id_card_back.setText("");
                                backImg = imagePath;

                            }
                        }

                        @Override
                        public void onFailure(String msg, int errorType, int errorCode) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onRightClick(View view) {
        return false;
    }


}
