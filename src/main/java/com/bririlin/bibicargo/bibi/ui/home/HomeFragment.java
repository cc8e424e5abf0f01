/*
 * Builds the home screen: a banner carousel, a news headline bar and a nine-cell grid of shortcuts
 * to other screens. onCreateView injects the views and posts one request. Its reply fills
 * expressCompanyList and imageUrls, starts the banner, and then builds the grid; on a network
 * error only the grid is built. setListAdapter supplies the grid's labels and icons, and the click
 * listener maps each position to a screen in the same order, so the two must change together. The
 * carrier names from the reply travel to the first shortcut's screen inside its intent.
 */
package com.bririlin.bibicargo.bibi.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bririlin.bibicargo.adapter.GlideImageLoader;
import com.bririlin.bibicargo.bibi.ApplicationControl;
import com.bririlin.bibicargo.bibi.BaseFragment;
import com.bririlin.bibicargo.bibi.BiBiCargoOrderListActivity;
import com.bririlin.bibicargo.bibi.BiBiClaimActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsRegisterActivity;
import com.bririlin.bibicargo.bibi.ComputeMoneyActivity;
import com.bririlin.bibicargo.bibi.LocalMailAllListActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.ShiDaWebViewActivity;
import com.bririlin.bibicargo.bibi.WarehouseAddressActivity;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment{

    private HomeViewModel homeViewModel;
    View homeLayout = null;
    
    @ViewInject(R.id.GridView)
	private GridView gridview;
    
    //快訊新闻标题tv
    @ViewInject(R.id.news_title_tv)
    private TextView news_title_tv;
    //快讯信息标题布局
  	@ViewInject(R.id.notice_layout)
  	private RelativeLayout notice_layout;
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        homeLayout = inflater.inflate(R.layout.fragment_home,container,false);
        // Injection must come before the request, because the reply writes to news_title_tv,
        // gridview and notice_layout.
        ViewUtils.inject(this, homeLayout);
        //页面初始化
		getIndexBannerAndNews();
        return homeLayout;
    }
    
    /**
     * Carrier names from LogisticsNames in the reply; handed to the forecast screen when the first
     * grid cell is tapped.
     */
    private List<String> expressCompanyList = new ArrayList<String>();
    /**
     * Banner image URLs from IndexBanners; initBanner uses them both as the images and as the
     * titles.
     */
    private List<String> imageUrls = new ArrayList<String>();
    
    /**
     * 调接口获取轮播图和快讯
     */
    private void getIndexBannerAndNews() {
		RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
		String url = ApiUtils.getHost() + "/app/Home/bannerList";
		//显示等待框
		showWait(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	// A screen already closed has nothing left to fill.
                    	if (getActivity() == null) {
                    		return;
                    	}
                    	//隐藏等待框
                		showWait(false);
                		// A recreated view asks again: the new lists replace the old ones.
                		expressCompanyList.clear();
                		imageUrls.clear();
                        try {
                        	// The reply must hold a BannerListResponse object with News,
                        	// LogisticsNames and IndexBanners; a missing key throws JSONException,
                        	// which skips the rest of the parsing and initBanner.
                        	JSONObject bannerListJsonObject = new JSONObject(response).getJSONObject("BannerListResponse");
                    		//快訊-》标题 
                    		JSONObject newsObject = bannerListJsonObject.getJSONObject("News");
                    		if (newsObject != null) {
                    			String title = newsObject.getString("title");
                    			news_title_tv.setText(title);
                    		}
                    		//物流公司名称
                    		JSONArray expressCompanyNameArray = bannerListJsonObject.getJSONArray("LogisticsNames");
                    		if (expressCompanyNameArray.length() > 0) {
                    			for (int i = 0; i < expressCompanyNameArray.length(); i++) {
                    				Object expressCompanyName = expressCompanyNameArray.get(i);
                    				// toString keeps entries of any JSON type as text in the list.
                    				expressCompanyList.add(expressCompanyName.toString());
                    			}
                    		}
                			//轮播图
                    		JSONArray bannerJsonArray = bannerListJsonObject.getJSONArray("IndexBanners");
                    		if (bannerJsonArray.length() > 0) {
                    			for (int i = 0; i < bannerJsonArray.length(); i++) {
                    				JSONObject bannerJsonObject = bannerJsonArray.getJSONObject(i);
                    				//图片url
                    				String imageUrl = bannerJsonObject.getString("banner_url");
                    				imageUrls.add(imageUrl);
                    			}
                    		}
                    		//初始化banner
                            initBanner();
                        } catch (JSONException e) {
							e.printStackTrace();
						}
                        //初始化功能选单
                        initGridData();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    	if (getActivity() == null) {
                    		return;
                    	}
                        //页面初始化
                        initGridData();
                        Toast.makeText(getActivity(), "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                		//隐藏等待框
                		showWait(false);
                    }
                }) {
                  //往服务器端发送请求的参数
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                    	// Returning null means Volley sends the POST with no form body.
                    	return null;
                    }
        };
        // The policy below is set before queuing: a 60000 ms timeout, no retries, and a backoff
        // multiplier of 1.0.
      //设置超时时间，不重试
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 
        		0, 
        		1.0F));
        queue.add(stringRequest);
    }
    
    //初始化banner
    private void initBanner() {
		// Looked up from homeLayout rather than injected; the layout must contain R.id.banner.
		Banner banner = homeLayout.findViewById(R.id.banner);
		//设置banner样式
		banner.setBannerStyle(1);
		//设置图片加载器
		banner.setImageLoader(new GlideImageLoader());
		//设置图片集合
		banner.setImages(imageUrls);
		//设置banner动画效果
		banner.setBannerAnimation(Transformer.ForegroundToBackground);
		//设置标题集合（当banner样式有显示title时）
		banner.setBannerTitles(imageUrls);
		//设置自动轮播
		banner.isAutoPlay(true);
		//设置轮播时间
		banner.setDelayTime(5000);
		//设置指示器位置（当banner模式中有指示器时）
		banner.setIndicatorGravity(6);
		//banner设置方法全部调用完毕时最后调用
		banner.start();
	}
    
    // 初始化gridview
 	private void initGridData() {
 		// The order of listItems fixes the grid positions that the click switch below depends on.
 		ArrayList<HashMap<String, Object>> listItems = setListAdapter();
 		// The keys and view ids pair up by index: "ItemImage" goes to R.id.ItemImage and
 		// "ItemText" to R.id.ItemText.
 		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
 				listItems,// 数据来源
 				R.layout.activity_main_grid_view_item,// 子项布局

 				// 动态数组与ImageItem对应的子项
 				new String[] { "ItemImage", "ItemText" },

 				// 子项中ImageView和TextView的ID
 				new int[] { R.id.ItemImage, R.id.ItemText });
 		// 添加并且显示
 		gridview.setAdapter(saImageItems);
 		// 添加消息处理
 		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View v,
 					int position, long id) {

 				// Positions are 0-based and cases start at 1: tapping the third cell, position 2,
 				// reaches case 3 and opens the warehouse address screen.
 				switch (position + 1) {
 				case 1: {
 					Intent intent = new Intent(getActivity(),
							BiBiGoodsRegisterActivity.class);
 					Bundle bundle=new Bundle();
					// The field is an ArrayList, so the cast holds; the names reach the screen
					// under the key "ExpressCompanyList".
					bundle.putSerializable("ExpressCompanyList", (Serializable) expressCompanyList);
					intent.putExtras(bundle);
					startActivity(intent);
 					break;
 				}
 				case 2: {
 					Intent intent = new Intent(getActivity(),
 							BiBiGoodsListActivity.class);
 					startActivity(intent);
 					break;
 				}
 				case 3: {
 					Intent intent = new Intent(getActivity(),
							WarehouseAddressActivity.class);
					startActivity(intent);
 					break;
 				}
 				case 4: {
 					Intent intent = new Intent(getActivity(),
							BiBiClaimActivity.class);
					startActivity(intent);
					break;
 				}
 				case 5: {
 					Intent intent = new Intent(getActivity(),
							BiBiCargoOrderListActivity.class);
					startActivity(intent);
					break;
 				}
 				case 6: {
 					Intent intent = new Intent(getActivity(),
							LocalMailAllListActivity.class);
					startActivity(intent);
					break;
				}
				case 7: {
					Intent intent = new Intent(getActivity(),
							ShiDaWebViewActivity.class);
					intent.putExtra("webViewType", "teach");
			        startActivity(intent);
					break;
				}
				case 8: {
					Intent intent = new Intent(getActivity(),
							ComputeMoneyActivity.class);
					startActivity(intent);
					break;
				}
				case 9: {
					Intent intent = new Intent(getActivity(),
							ShiDaWebViewActivity.class);
					intent.putExtra("webViewType", "question");
			        startActivity(intent);
					break;
				}
 				}
 			}
 		});
 		// The news bar becomes visible only here, after the reply or error has built the grid.
 		notice_layout.setVisibility(View.VISIBLE);
 	}
 	
 	//查看新闻详情
 	@OnClick(R.id.notice_look_detail_bt)
 	public void lookNewsDetail(View v){
 		Intent intent = new Intent(getActivity(),
				ShiDaWebViewActivity.class);
		intent.putExtra("webViewType", "news");
		startActivity(intent);
 	}

 	/********************************
 	 *功能:设置GridView的元素值（图片加文字）
 	 ********************************/
 	private ArrayList<HashMap<String, Object>> setListAdapter() {
 		// Nine cells: the loop cases 0 to 8 must line up with click cases 1 to 9 in initGridData.
 		int size = 9;
 		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
 		// Each case adds exactly one map, so loop index i becomes grid position i.
 		for (int i = 0; i < size; i++) {
 			HashMap<String, Object> map = new HashMap<String, Object>();
 			switch (i) {
 			case 0:
 				map.put("ItemImage", R.drawable.t_3);
 				map.put("ItemText", "預報貨物");// 按序号来
 				listItems.add(map);
 				break;
 			case 1:
 				map.put("ItemImage", R.drawable.t_4);
 				map.put("ItemText", "貨物列表");
 				listItems.add(map);
 				break;
 			case 2:
 				map.put("ItemImage", R.drawable.t_6);
 				map.put("ItemText", "倉庫地址");
 				listItems.add(map);
 				break;
 			case 3:
 				map.put("ItemImage", R.drawable.t_1);
 				map.put("ItemText", "認領不知名");
 				listItems.add(map);
 				break;
 			case 4:
 				map.put("ItemImage", R.drawable.t_9);
 				map.put("ItemText", "集運訂單");
 				listItems.add(map);
 				break;
 			case 5:
 				map.put("ItemImage", R.drawable.t_7);
 				map.put("ItemText", "本地寄件");
 				listItems.add(map);
 				break;
 			case 6:
 				map.put("ItemImage", R.drawable.t_2);
 				map.put("ItemText", "新手入門");
 				listItems.add(map);
 				break;
 			case 7:
 				map.put("ItemImage", R.drawable.t_5);
 				map.put("ItemText", "運費計算");
 				listItems.add(map);
 				break;
 			case 8:
 				map.put("ItemImage", R.drawable.mp7);
 				map.put("ItemText", "常見問題");
 				listItems.add(map);
 				break;
 			}
 		}
 		return listItems;
 	}
}
