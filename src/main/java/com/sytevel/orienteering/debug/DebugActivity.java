/*
 * Shows a debug screen as a list of labels, where the first three rows display build details and
 * the rest open test pages. onCreate fills the first three slots of a shared static array, binds
 * the array to the list through an ArrayAdapter, and installs a click listener that switches on
 * the tapped row's position. Array order and switch cases must be kept in step.
 */
package com.sytevel.orienteering.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.utils.ToastUtil;

public class DebugActivity extends BaseRxFragmentActivity {
    // The first three entries are filled in onCreate
    private static final String[] items = new String[]{
            "",
            "",
            "",
            "上传日志",
            "特殊字符",
            "H5测试页面",
            "登录测试",
            "本地测试页面通关",
            "本地测试页面问题"
    };

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // items is static, so these writes change the array shared by every instance, and each
        // onCreate overwrites the same three slots; this runs before the adapter is built so the
        // first rows show these values when the list is first drawn.
        items[0] = "代码指纹: 2cec726";
        items[1] = "版本: " + AppUtil.getVersionName(this) + ", " + AppUtil.getVersionCode(this);
        items[2] = "渠道ID: " + AppUtil.getChannelName(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_textview, items));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the items array: 0 to 2 are the info rows, and 3 to 8 are the
                // actions in array order. Adding or reordering an entry means updating these
                // cases, and a position with no case does nothing.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        ToastUtil.toast(DebugActivity.this, "Best regards.");
                        break;

                    case 3:
                        ToastUtil.toast("暂不支持");
                        break;

                    case 4:
                        IPageJumper.Factory.newInstance().gotoCheckFonts(DebugActivity.this);
                        break;

                    case 5:
                        // The target address travels as an extra under the key extra_url; the
                        // local test pages below use the same key with asset paths.
                        IPageJumper.Factory.newInstance()
                                .putExtra("extra_url", "https://www.app.example/h5/html/bridge.html")
                                .gotoCommonWebView(DebugActivity.this);
                        break;

                    case 6:
                        IPageJumper.Factory.newInstance().gotoLogin(DebugActivity.this);
                        break;

                    case 7:
                        IPageJumper.Factory.newInstance().putExtra("extra_url", "file:///android_asset/pass.html")
                                .gotoCommonWebView(DebugActivity.this);
                        break;


                    case 8:
                        IPageJumper.Factory.newInstance().putExtra("extra_url", "file:///android_asset/question.html")
                                .gotoCommonWebView(DebugActivity.this);
                        break;

                }
            }
        });
    }
}
