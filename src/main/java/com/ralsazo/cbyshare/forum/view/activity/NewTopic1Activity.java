package com.ralsazo.cbyshare.forum.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.DraftsSqliteHelper;
import com.ralsazo.cbyshare.forum.module.MyDrafts;

/**
 * 发帖页面: the form of EditTopicActivity (title, rich text, images, module, pledge for module 1),
 * started with "module" (and "IsActivity" from an activity topic). It starts from the saved draft,
 * posts to topic/create, and keeps an unsent topic as the draft on exit.
 */
public class NewTopic1Activity extends EditTopicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The draft is read before super.onCreate, which takes it from the "myDrafts" extra. A
        // null title or content becomes "" first.
        MyDrafts myDrafts = new DraftsSqliteHelper(this).getMyDrafts();
        if (myDrafts.getTitle() == null) {
            myDrafts.setTitle("");
        }
        if (myDrafts.getContent() == null) {
            myDrafts.setContent("");
        }
        getIntent().putExtra("myDrafts", myDrafts);
        commitUrl = Const.MAINADDRESS + "topic/create";
        super.onCreate(savedInstanceState);
        tvName_topicdetial.setText("发帖");
    }

    @Override
    protected void onDestroy() {
        DraftsSqliteHelper drafts = new DraftsSqliteHelper(this);
        String title = etTitle.getText().toString();
        String content = mEditor.getHtml();
        // A posted topic, or a form left with title and content both empty, deletes the draft.
        // Anything else overwrites the one saved draft with this module, title and content.
        if (isCommitSuccess || (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))) {
            drafts.deleteData();
        } else {
            drafts.insertData(module.getId() + "", module.getName(), title, content);
        }
        super.onDestroy();
    }
}
