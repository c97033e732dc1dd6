/*
 * Displays one of two UTF-8 text assets in a single TextView, switched by two tab buttons.
 * onCreate loads the rules text first. Each tab click then recolors both buttons, swaps which
 * underline image is visible and rereads that tab's asset through getFromAsset. getFromAssets is a
 * second reader that decodes the whole asset from one byte buffer instead of reading it line by
 * line.
 */
package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MyAgreementActivity extends BaseActivity {


    private Button btnRule;
    private Button btnInstruct;
    private ImageView ivRule;
    private ImageView ivInstruct;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_agreement);
        showLeftButton();
        setTitleName(getResources().getString(R.string.calnonor_use_instruction));

        btnRule = (Button) findViewById(R.id.btn_rule);
        btnInstruct = (Button) findViewById(R.id.btn_instruct);
        ivRule = (ImageView) findViewById(R.id.iv_rule);
        ivInstruct = (ImageView) findViewById(R.id.iv_instruct);
        tvContent = (TextView) findViewById(R.id.tv_content);

        // The rules text is loaded up front, so the screen has content before any tab is clicked.
        tvContent.setText(getFromAsset("service_regulations.txt"));

        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets sea green text and a visible underline, while the other
                // goes black with an INVISIBLE underline that still keeps its layout space; the
                // asset is reread on every click rather than cached.
                btnRule.setTextColor(getResources().getColor(R.color.seaGreen));
                btnInstruct.setTextColor(getResources().getColor(R.color.black));
                ivRule.setVisibility(View.VISIBLE);
                ivInstruct.setVisibility(View.INVISIBLE);
                tvContent.setText(getFromAsset("service_regulations.txt"));
            }
        });
        btnInstruct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRule.setTextColor(getResources().getColor(R.color.black));
                btnInstruct.setTextColor(getResources().getColor(R.color.seaGreen));
                ivRule.setVisibility(View.INVISIBLE);
                ivInstruct.setVisibility(View.VISIBLE);
                tvContent.setText(getFromAsset("instructions.txt"));
            }
        });
    }

    /**
     * Sizes the buffer from available() and fills it with one read call, then decodes the bytes as
     * UTF-8; any exception is printed and the method returns the empty string it started with.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream is = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = is.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
            is.close();
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getFromAsset(String fileName) {
        StringBuffer sb = null;
        try {
            InputStream is = getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";
            sb = new StringBuffer("");
            // readLine strips each line ending and one newline is appended per line, so an asset
            // holding a, CRLF, b comes back as a, newline, b, newline, always with a trailing
            // newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
