/*
 * Lets a user add a follow-up review to an earlier product review. initData loads the user's
 * reviews, picks the product at the intent's position, and shows its first review with stars,
 * text, pictures and date. Picture paths to attach come from a list held by the application
 * object, are reread on resume and on a new intent, and are passed to cleanPath when the screen
 * closes. Submitting either posts the text directly or first decodes and uploads every picture in
 * a background task, then posts the text with the returned picture URLs joined into one string.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.EvaluateGridViewAdapter;
import com.beldabex.zukelai.adapter.EvaluateListViewAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.Evaluate;
import com.beldabex.zukelai.bean.PicListBean;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ScreenUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.adapters.MainGVAdapter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalCommentsActivity extends ZKLBaseActivity implements TextWatcher {

    private static final String TAG = "AdditionalCommentsActivity";
    private GridView mainGV;
    /**
     * Local file paths of pictures to attach, taken from the application and read by the grid
     * adapter built in initData and by the upload task.
     */
    private List<String> paths;
    private EditText writingEvaluation;
    private TextView writingEvaluationNumber;
    private Button leaveComment;
    private ImageLoader imageLoader;
    private MainGVAdapter adapter;
    private TextView userName;
    private TextView evaluateCreateDate;
    private TextView content;
    private GridView evaluateImg;
    private ListView evaluateInfor;
    private RatingBar ratingBar;
    private String id;
    /**
     * Index into the list returned by personal_comment.action that selects which product's review
     * is extended; it defaults to 0.
     */
    private int position;
    /**
     * Stays null until the review list loads, and onClick checks it before any submission.
     */
    private Evaluate evaluate;
    private ProductInfor productInfor;

    @Override
    protected void onResume() {
        // Rereads the application's picture paths and asks the grid to redraw; onNewIntent does
        // the same.
        paths = ((ZKLApplication)getApplication()).getPicPath();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        paths = ((ZKLApplication)getApplication()).getPicPath();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Object setTitle() {
        return "追加评价";
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_additional_comments);
    }

    @Override
    protected void initIntent() {
        id = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initParams() {
        mainGV = (GridView) findViewById(R.id.image_gridview);
        writingEvaluation = (EditText) findViewById(R.id.writing_evaluation);
        writingEvaluationNumber = (TextView) findViewById(R.id.writing_evaluation_number);
        userName = (TextView) findViewById(R.id.user_name);
        evaluateCreateDate = (TextView) findViewById(R.id.evaluate_create_date);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        evaluateImg = (GridView) findViewById(R.id.evaluate_img);
        evaluateInfor = (ListView) findViewById(R.id.evaluate_infor);
        content = (TextView) findViewById(R.id.content);
        leaveComment = (Button) findViewById(R.id.leave_comment);
    }

    @Override
    protected void initListener() {
        writingEvaluation.addTextChangedListener(this);
        leaveComment.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The image loader is initialised here because the upload task decodes pictures through it
        // with loadImageSync.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader.init(config);

        ScreenUtils.initScreen(this);

        getProductList();
        // Paths are fetched here only if onResume or onNewIntent has not already set the field.
        if (paths == null) {
            paths = ((ZKLApplication)getApplication()).getPicPath();
        }
        adapter = new MainGVAdapter(this, paths);
        mainGV.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        ((ZKLApplication)getApplication()).cleanPath();
        // Both this method and finish call cleanPath on the application before leaving, so each
        // way out of the screen runs it.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        ((ZKLApplication)getApplication()).cleanPath();
        super.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows how many of 300 characters remain; after 12 typed characters the counter reads 300
        // - 12 = 288.
        writingEvaluationNumber.setText(String.valueOf(300 - s.toString().length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void getProductList() {
        map.clear();
        map.put("id", id);
        // Requests page 1 with eval_type 1 for the given id.
        map.put("eval_type", Integer.toString(1));
        map.put("pageNo", Integer.toString(1));

        ZKLApplication.getOkHttpClientManager().postRequest("http://m.shop.example/apis/comment/personal_comment.action", map).enqueue(new ZKLCallback(this, null, progress) {
            @Override
            protected void requestSucess(String json) {
                LogUtils.d(TAG, json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // This is a substring test on the raw text. When the reply has a result field,
                    // only that value is parsed as the list; otherwise the whole reply is.
                    if (json.contains("result")) {
                        json = jsonObject.getString("result");
                        LogUtils.d(TAG, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List<ProductInfor> list = new Gson().fromJson(json, new TypeToken<List<ProductInfor>>(){}.getType());
                // position must index the list, and the chosen product must hold at least one
                // review; the first review is the one extended.
                productInfor = list.get(position);
                evaluate = productInfor.commentlist.get(0);
                EvaluateGridViewAdapter evaluateGridViewAdapter = new EvaluateGridViewAdapter(evaluate.imgList, AdditionalCommentsActivity.this);
                evaluateImg.setAdapter(evaluateGridViewAdapter);

                EvaluateListViewAdapter evaluateListViewAdapter = new EvaluateListViewAdapter(evaluate.list, AdditionalCommentsActivity.this);
                evaluateInfor.setAdapter(evaluateListViewAdapter);

                evaluateImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(UIUtils.getContext(), OriginalDrawingActivity.class);
                        // The viewer receives every picture URL of the review plus the tapped
                        // index.
                        intent.putStringArrayListExtra("data", (ArrayList) evaluate.imgList);
                        intent.putExtra("index", position);
                        startAct(intent);
                    }
                });

                ratingBar.setRating(evaluate.star_level);
                content.setText(evaluate.content);
                // The nickname is filled in only when is_anon equals 1; otherwise the layout's
                // text stays.
                if (evaluate.is_anon == 1) {
                    userName.setText(productInfor.nick_name);
                }
                // create_date must be a decimal string of epoch milliseconds. It is formatted in
                // the device's time zone as year-month-day hour:minute:second.
                evaluateCreateDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(evaluate.create_date))));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_comment:
                // 原评价还没载入或载入失败时没有可追评的评价
                if (evaluate == null) {
                    ToastUtil.toast("数据加载异常，请重新进入");
                } else if (paths == null || paths.size() == 0) {
                    submitComment(new ArrayList<PicListBean>());
                } else {
                    new UploadImagesTask().execute(paths);
                }
                break;
        }
        super.onClick(v);
    }

    private void submitComment(List<PicListBean> list) {
        // Every URL is followed by a semicolon, so URLs a and b give "a;b;" and an empty list
        // gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getUrl()).append(";");
        }
        map.clear();
        // The follow-up is tied to the order item, member and review id of the review loaded
        // earlier, with comment_type 1.
        map.put("orderItemId", productInfor.id);
        map.put("comment_type", Integer.toString(1));
        map.put("content", writingEvaluation.getText().toString());
        map.put("member", evaluate.member);
        map.put("img", sb.toString());
        map.put("comment_id", evaluate.id);
        ZKLApplication.getOkHttpClientManager().postRequest("http://m.shop.example/apis/comment/comment_submit.action", map).enqueue(new ZKLCallback(this, leaveComment, progress) {
            @Override
            protected void requestSucess(String json) {

                Intent intent = new Intent(AdditionalCommentsActivity.this, EvaluateCentreActivity.class);
                // CLEAR_TOP returns to an existing EvaluateCentreActivity on the stack and removes
                // the screens above it. finish then closes this screen and runs cleanPath.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("needRefersh", true);
                startAct(intent);
                finish();
                LogUtils.d(TAG, json);
            }

            @Override
            protected void requestError() {
                super.requestError();
                ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
            }
        });
    }

    /**
     * Decodes every selected picture off the main thread and turns each into an InputStream with
     * Util.Bitmap2IS. onPostExecute then uploads all streams in one request and passes the
     * returned URLs to submitComment.
     */
    private class UploadImagesTask extends AsyncTask<List, String, InputStream[]> {
        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected InputStream[] doInBackground(List[] lists) {
            // The list passed to execute is not read. The field paths decides the array size and
            // order, so stream i belongs to paths.get(i).
            InputStream[] inputStreams = new InputStream[paths.size()];
            boolean isThumbnail = SharedPreferencesUtil.getBoolean("isThumbnail", false);
            LogUtils.d(TAG, "isThumbnail:" + isThumbnail);
            for (int i = 0; i < paths.size(); i++) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
                Bitmap tempBitmap = imageLoader.loadImageSync("file://" + paths.get(i), options);
                // 图片已删除或解不出：不上传，在 onPostExecute 里提示发送失败
                if (tempBitmap == null) {
                    return null;
                }
                LogUtils.d(TAG, "tempBitmap.getByteCount()" + tempBitmap.getByteCount());
                // The isThumbnail preference picks the second argument of Bitmap2IS: 2048 when
                // true, and 250 when false or unset.
                if (isThumbnail) {
                    inputStreams[i] = Util.Bitmap2IS(tempBitmap, 2048);
                } else {
                    inputStreams[i] = Util.Bitmap2IS(tempBitmap, 250);
                }
            }
            return inputStreams;
        }

        @Override
        protected void onPostExecute(InputStream[] inputStreams) {
            dismissProgress();
            // A null result means some picture could not be decoded, and nothing is uploaded.
            if (inputStreams == null) {
                ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
                return;
            }
            ZKLApplication.getOkHttpClientManager().post("http://m.shop.example/apis/fileUpload/imgUpload.action",
                    inputStreams, 60).enqueue(new ZKLCallback(AdditionalCommentsActivity.this, leaveComment, progress) {
                @Override
                protected void requestSucess(String json) {
                    LogUtils.d(TAG, json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // urlList holds JSON array text that Gson maps to PicListBean objects
                        // whose URLs feed submitComment. A missing key throws JSONException, which
                        // is only printed, so no comment is posted.
                        String listStr = jsonObject.getString("urlList");
                        List<PicListBean> list = new Gson().fromJson(listStr, new TypeToken<List<PicListBean>>(){}.getType());
                        submitComment(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void requestFail() {
                    super.requestFail();
                    ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
                }
            });
            super.onPostExecute(inputStreams);
        }
    }
}
