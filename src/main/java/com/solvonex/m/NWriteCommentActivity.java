/*
 * Screen for writing a comment, or a reply when a nickname is passed in. onCreateBody reads the
 * target id, parent, nickname and endpoint from the launching Intent and opens the login dialog
 * when no user is signed in. The text field is capped at 300 characters with a live
 * remaining-count label. Tapping the header's release text posts the comment through a Volley
 * queue and, on success, sets a result and closes the screen.
 */
package com.solvonex.m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

/**
 * 写评论
 * 
 *
 */
public class NWriteCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView releaseTextView;
    private TextView sayTxt;
    private EditText edit_say;
    /**
     * Default endpoint; a "url" extra replaces it in onCreateBody, as does setCommentUrl, and
     * whichever runs last wins.
     */
    private String url = "https://m.exp.solvonex.com/comment/add";
    /**
     * Id of the item being commented on, sent as "oid"; it stays null when the Intent has no
     * "so_id" extra.
     */
    private String so_id;
    /**
     * Id of the comment being replied to, sent only when the Intent supplied a "parent" extra.
     */
    private String parent;
    /**
     * Created in onCreateBody, so request must not run before it.
     */
    private RequestQueue mQueue;

    @Override
    public int contentViewID() {
        return R.layout.activity_write_comment;
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);

        releaseTextView = (TextView) findViewById(R.id.view_header_release_txt);
        releaseTextView.setVisibility(View.VISIBLE);

        edit_say = (EditText) findViewById(R.id.edit_say);
        sayTxt = (TextView) findViewById(R.id.edit_say_txt);

    }

    /**
     * Takes effect for the next request; a later onCreateBody with a "url" extra overwrites it.
     */
    public void setCommentUrl(String url) {
        this.url = url;
    }

    @Override
    public void initListener() {
        releaseTextView.setOnClickListener(this);
        edit_say.addTextChangedListener(new TextWatcher() {

            // Holds the text from the latest onTextChanged so afterTextChanged can read its
            // length.
            private CharSequence temp;// 当前文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = edit_say.getSelectionStart();
                selectionEnd = edit_say.getSelectionEnd();
                // Past 300 characters, the character just before the cursor is removed and the
                // cursor is put back at its old start index.
                if (temp.length() > 300) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    edit_say.setText(s);
                    edit_say.setSelection(tempSelection);
                }
                // Shows 300 minus the current length; with 120 characters typed, the label gets
                // 180.
                String txt = getResources().getString(R.string.write_comment_num, 300 - temp.length());
                sayTxt.setText(txt);
            }
        });

    }



    @Override
    public void onCreateBody() {
        titleText.setText("写评论");
        Intent intent = getIntent();
        if (intent.hasExtra("so_id")) {
            so_id = intent.getStringExtra("so_id");
        }
        if (intent.hasExtra("parent")) {
            parent = intent.getStringExtra("parent");
        }
        if (intent.hasExtra("nick")) {
            // A nickname turns the title from the plain "write comment" text into a reply-to
            // title.
            titleText.setText("回复" + intent.getStringExtra("nick"));
        }
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }

        mQueue = Volley.newRequestQueue(context);
        // No stored user info means nobody is signed in, so the login dialog opens with request
        // code 1 and its result is checked in onActivityResult.
        if (JApplication.userDataInfo == null) {
            Intent in = new Intent(context, LoginDialogActivity.class);
            startActivityForResult(in, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_header_release_txt:
            String comment = edit_say.getText().toString();
            request(so_id, comment, parent);
            break;
        default:
            break;
        }
    }

    private void request(String oid, final String content, String parent) {
        // Blank or whitespace-only text only shows a toast; nothing is sent.
        if (content == null || content.trim().length() == 0) {
            ToastUtil.show(context, "请输入评论内容");
        } else {
            // Cancelable, so the user can dismiss it while the request is still pending.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "发布中", true, true);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("oid", oid);
            map.put("content", content);
            // Works on the first character of the raw content via MD5Descode.Md5; content is
            // non-blank here, so the substring always exists.
            map.put("trans", MD5Descode.Md5(content.substring(0, 1)));
            if (parent != null) {
                map.put("parent", parent);
            }
            FastJsonRequest<NBaseEntity> fjr = new FastJsonRequest<NBaseEntity>(Method.POST, url, NBaseEntity.class, map, new Response.Listener<NBaseEntity>() {

                @Override
                public void onResponse(NBaseEntity arg0) {
                    // Only errno 0 counts as success; any other value keeps the screen open with
                    // the text intact.
                    if (arg0.errno == 0) {
                        ToastUtil.show(getApplicationContext(), "发布成功！");
                        MobclickAgent.onEvent(context, "comment");
                        // Hands the caller R.id.tv_write_comment as the result code so it can tell
                        // a comment was posted.
                        setResult(R.id.tv_write_comment);
                        progressDialog.dismiss();
                        finish();
                    } else {
                        progressDialog.dismiss();
                        ToastUtil.show(getApplicationContext(), "发布失败！");
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    progressDialog.dismiss();
                    arg0.printStackTrace();
                    // loadingTv and layout are inherited views; each is changed only if it exists,
                    // and layout is made visible only when it is hidden.
                    if (loadingTv != null) {
                        loadingTv.setVisibility(View.GONE);
                    }
                    if (layout != null) {
                        if (layout.getVisibility() != View.VISIBLE) {
                            layout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
            mQueue.add(fjr);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only the result code: anything other than 1, including backing out of the login
        // dialog, closes this screen.
        if (1 != resultCode) {
            // 登录
            ToastUtil.show(context, "登录后才能评论哦！");
            finish();
        }
    }

}
