/*
 * Shows a grid of seven training modes for one lesson. It stores the path, mId, title and
 * musicPath extras from its own intent. A tap then opens the mode's activity with the extras that
 * mode needs.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.WordGridViewAdapter;

public class WordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The order of these titles matters: onItemClick maps grid positions 0 to 6 onto it, so
     * reordering here also changes which screen each tile opens.
     */
    private static final String titles[] = new String[]{"单项练习", "综合练习", "英汉匹配", "错词本", "听句选词", "听句选义","听句排序"};
    private String path;
    private String mId;
    private String musicTitle;
    private String musicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        TextView baseTitle = (TextView) findViewById(R.id.base_title);
        GridView gridView = (GridView) findViewById(R.id.word_grid_view);
        gridView.setAdapter(new WordGridViewAdapter(getApplicationContext(),titles));
        gridView.setOnItemClickListener(this);
        baseTitle.setText("课程训练");

        // These values are only forwarded to the next screens; each is null if the launching
        // intent did not set it.
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("title");
        musicPath = getIntent().getStringExtra("musicPath");
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(WordActivity.this, ReciteWordsActivity.class);
                intent.putExtra("path",path);
                intent.putExtra("mId",mId);
                // Both exercise cases here pass type 0; the error-word book at position 3 passes
                // type 1 and no path.
                intent.putExtra("type", 0);
                break;
            case 1:
                intent = new Intent(WordActivity.this, NewOverAllActivity.class);
                intent.putExtra("path",path);
                intent.putExtra("mId",mId);
                intent.putExtra("type", 0);
                break;
            case 2:
                intent = new Intent(WordActivity.this,TranslateActivity.class);
                intent.putExtra("path",path);
                intent.putExtra("mId", mId);
                break;
            case 3:
                intent = new Intent(WordActivity.this,ErrorWordAllActivity.class);
                intent.putExtra("mId",mId);
                intent.putExtra("type",1);
                break;
            case 4:
                // Positions 4 and 5 open the same activity. They differ only in the id extra (0 or
                // 1) and the title, which equals titles[4] or titles[5].
                intent = new Intent(WordActivity.this, SentenceActivity.class);
                intent.putExtra("mId",mId);
                intent.putExtra("musicTitle",musicTitle);
                intent.putExtra("musicPath",musicPath);
                intent.putExtra("id",0);
                intent.putExtra("title","听句选词");
                break;
            case 5:
                intent = new Intent(WordActivity.this, SentenceActivity.class);
                intent.putExtra("mId",mId);
                intent.putExtra("musicTitle",musicTitle);
                intent.putExtra("musicPath",musicPath);
                intent.putExtra("id",1);
                intent.putExtra("title","听句选义");
                break;
            case 6:
                intent = new Intent(WordActivity.this, SentenceSortActivity.class);
                intent.putExtra("mId", mId);
                intent.putExtra("musicTitle",musicTitle);
                intent.putExtra("musicPath",musicPath);
                // Here the title is taken from the array, so position 6 sends titles[6].
                intent.putExtra("title",titles[position]);
                break;
        }

        // A position outside 0 to 6 leaves intent null, and nothing is started.
        if (null != intent){
            startActivity(intent);
        }
    }
}
