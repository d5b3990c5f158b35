/*
 * Shows a grid of built-in avatar drawables and returns the one the user taps to whoever started
 * this screen. setupGrid reads the "sex" extra and builds the AvatarAdapter over the female array
 * when it equals "2", otherwise over the male array. The item click listener repeats the same "2"
 * check to map the tapped position back to a drawable id. It then puts that id into the launching
 * intent under "imgres", sets RESULT_OK and finishes. The right-hand "取消" title button finishes
 * without setting a result, so the caller sees no OK result.
 */
package com.zenvolix.financing.client.business.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class SelectAvatarListActivity extends BaseFragmentActivity {
  private GridView gridView;
  private AvatarAdapter adapter;
  private CommonTitleBar titleBar;
  private List<String> avatarNames = new ArrayList<String>();
  /**
   * Defaults to "1"; setupGrid replaces it with the "sex" intent extra when one is present, and
   * any value other than "2" selects the male set.
   */
  private String sex = "1";

  /**
   * Both arrays hold eight drawable ids in matching order, so the same grid position indexes
   * whichever array the adapter was built on.
   */
  private int maleAvatars[] = {R.drawable.c_m_0001, R.drawable.c_m_0002, R.drawable.c_m_0003,
      R.drawable.c_m_0004, R.drawable.c_m_0005, R.drawable.c_m_0006, R.drawable.c_m_0007,
      R.drawable.c_m_0008};

  private int femaleAvatars[] = {R.drawable.c_w_0001, R.drawable.c_w_0002, R.drawable.c_w_0003,
      R.drawable.c_w_0004, R.drawable.c_w_0005, R.drawable.c_w_0006, R.drawable.c_w_0007,
      R.drawable.c_w_0008};

  @Override
  protected boolean skipStatistic() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_selectavatar_list);
    initViews();
  }

  public void initViews() {
    titleBar = (CommonTitleBar) findViewById(R.id.selete_commonbar_by_avatar);
    titleBar.setTitleText(getString(R.string.avatarlib));
    titleBar.hideLeftButton();
    titleBar.showRightButton();
    titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
    titleBar.setRightTextButtonText("取消");
    titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    gridView = (GridView) findViewById(R.id.gridview);
    setupGrid();
  }

  public void setupGrid() {
    // A missing extra keeps the current value, so the default "1" applies when the caller sends no
    // sex.
    sex = getIntent().getStringExtra("sex") != null ? getIntent().getStringExtra("sex") : sex;

    if (sex.equals("2")) {
      adapter = new AvatarAdapter(femaleAvatars, R.layout.item_list_avatar);
    } else {
      adapter = new AvatarAdapter(maleAvatars, R.layout.item_list_avatar);
    }
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("as", "list_btn" + maleAvatars[position]);
        // The intent that started this activity doubles as the result intent, so its original
        // extras go back to the caller together with "imgres".
        Intent intent = getIntent();
        // This check must match the one used to build the adapter, otherwise the returned id would
        // come from the other array than the tile that was tapped.
        if (sex.equals("2")) {
          intent.putExtra("imgres", femaleAvatars[position]);
        } else {
          intent.putExtra("imgres", maleAvatars[position]);
        }
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  /**
   * Adapts a plain int array of drawable ids to the grid: getCount is the array length, getItem
   * boxes the id at that position and getItemId always returns 0.
   */
  class AvatarAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private int avatars[];
    private int layoutRes;

    public AvatarAdapter(int avatars[], int res) {
      inflater = LayoutInflater.from(SelectAvatarListActivity.this);
      this.layoutRes = res;
      this.avatars = avatars;
    }

    @Override
    public int getCount() {
      return avatars.length;
    }

    @Override
    public Object getItem(int position) {
      return avatars[position];
    }

    @Override
    public long getItemId(int id) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // Uses the view-holder pattern: a new row is inflated only when the grid offers no recycled
      // view, and the ImageView lookup is cached in the tag so recycled views skip findViewById.
      AvatarViewHolder holder = null;

      if (convertView == null) {
        convertView = inflater.inflate(layoutRes, null);
        holder = new AvatarViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.item_avatar_img);
        convertView.setTag(holder);
      } else {
        holder = (AvatarViewHolder) convertView.getTag();
      }

      // The avatar is set as the background resource, not the image source, on every call so a
      // recycled view never keeps the previous position's picture.
      holder.image.setBackgroundResource(avatars[position]);

      return convertView;
    }

  }

  /**
   * Holds the one ImageView of a grid cell so getView can reach it through the view's tag.
   */
  static class AvatarViewHolder {
    public ImageView image;
  }
}
