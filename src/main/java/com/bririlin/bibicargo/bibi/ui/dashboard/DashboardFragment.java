/*
 * Shows a paged list of news items from the server, with pull-to-refresh and load-more on an
 * AutoListView. initView checks the stored token first: it either sends the user to the login
 * screen or sets up the list through initData. getData posts the page number pn and the page size,
 * fills the shared newsList when the Volley reply arrives, and sends a handler message whose what
 * is the type flag. The handler then ends the matching refresh or load state and redraws the
 * adapter. onRefresh, onResume and onLoad set pn and type before calling getData, because the
 * request reads pn when it is sent and the reply reads pn and type again when it arrives.
 */
package com.bririlin.bibicargo.bibi.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.bririlin.bibicargo.adapter.NewsAdapter;
import com.bririlin.bibicargo.bibi.ApplicationControl;
import com.bririlin.bibicargo.bibi.BaseFragment;
import com.bririlin.bibicargo.bibi.LoginActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.ShiDaWebViewActivity;
import com.bririlin.bibicargo.model.News;
import com.bririlin.bibicargo.ui.widget.AutoListView;
import com.bririlin.bibicargo.utils.ApiUtils;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class DashboardFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

    private DashboardViewModel dashboardViewModel;
    View dashboardLayout = null;
    
    WindowManager wm;
	int sw;
    @ViewInject(R.id.list)
    private AutoListView listView;
	@ViewInject(R.id.list_lay)
	LinearLayout list_lay;  //listview上方那层原来布局的linear
	
    private NewsAdapter adapter;    //消息adapter
    /**
     * Page number sent to the server, starting at 1: refresh and resume reset it to 1, onLoad adds
     * one, and a failed load takes one away again.
     */
    private int pn = 1;
	private int page_size = 10;
	/**
	 * Login token read from shared preferences in initView and sent with every list request; an
	 * empty value sends the user to login instead.
	 */
	private String token = "";
    /**
     * Also becomes msg.what for the handler; it starts at 1, so the first reply ends a load state
     * unless onRefresh or onResume has already set it to 0.
     */
    private int type=1;      //判断是更新还是加载的标记（0刷新，1加载）
    boolean hasMeasured = false;  
    private List<String> payTypeList = null;
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        dashboardLayout = inflater.inflate(R.layout.fragment_dashboard,container,false);
        ViewUtils.inject(this, dashboardLayout);
		initView();
		return dashboardLayout;
    }
    
 // 初始化控件
 	@ViewInject(R.id.tv_title)
 	private TextView titleView;
 	@ViewInject(R.id.iv_back)
	private LinearLayout titleImageViewBack;
	
 	/**
 	 * Reads titleView, titleImageViewBack and listView, so it must run after ViewUtils.inject has
 	 * filled those fields in onCreateView.
 	 */
 	private void initView() {
		titleView.setText("消息列表");
		titleImageViewBack.setVisibility(View.GONE);
		//获取保存的token
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE); 
        token = sharedPreferences.getString("token", "");
        
        if(Utils.isNotEmpty(token)) {
			wm = getActivity().getWindowManager();
			sw = wm.getDefaultDisplay().getWidth();
			
			list_lay = (LinearLayout) dashboardLayout.findViewById(R.id.list_lay);
			ViewTreeObserver viewTreeObserver=list_lay.getViewTreeObserver();
			// The listener returns true so drawing always goes ahead; it only sets hasMeasured on
			// the first pass.
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (!hasMeasured) {
						hasMeasured = true;
					}
					return true;
				}
			});
			
			// Runs only with a token, so the adapter exists only on this branch, which the handler
			// relies on.
			initData();
        } else {
		    //登录失效，清空缓存
         	clearCache(getActivity());
         	startActivity(new Intent(getActivity(), LoginActivity.class));
         	getActivity().finish();
         	Toast.makeText(getActivity(), "登錄狀態失效，請重新登錄", Toast.LENGTH_SHORT).show();
        }
	}

 	//初始化
	private void initData() {
		// getData only queues the request and returns; Volley delivers the reply later on the main
		// thread, after the adapter below is built, so the reply's message finds the adapter set.
		getData();
		adapter = new NewsAdapter(getActivity(), newsList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		// Sent before any reply, so on first display it ends the load state with a result size of
		// 0 (newsList is still empty).
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = newsList.size();
		handler.sendMessage(msg);
		itemOnClick();
	}
	
	//点击list事件
	private void itemOnClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),ShiDaWebViewActivity.class);
				intent.putExtra("webViewType", "newsById");
		        // The click position is shifted down by one before indexing newsList, so position
		        // 1 opens newsList.get(0).
		        intent.putExtra("newId", newsList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Shared by the adapter and the reply handler: replies change it in place, and the adapter
	 * shows the change after notifyDataSetChanged.
	 */
	private ArrayList<News> newsList = new ArrayList<>();
	
	//获取list数据
    private void getData() {
		RequestQueue queue = ApplicationControl.getInstance().getRequestQueue();
		String url = ApiUtils.getHost() + "/app/NewsManage/list";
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
                		// Page 1 replaces the list, later pages append: with 10 items shown, a
                		// load of pn 2 returning 10 items leaves 20.
                		if(pn == 1) {
                			newsList.clear();
                		}
                		Message msg = handler.obtainMessage();
                        System.out.println("请求成功，此处对请求结果进行处理:" + response);
                        try {
                        	JSONObject newsListResponse = new JSONObject(response)
                        		.getJSONObject("NewsListResponse");
							int code = newsListResponse.getInt("code");
                        	String message = newsListResponse.getString("message");
                        	
                        	// Code 405 opens the login screen and closes this one; no items are
                        	// added, and the message below still goes out with arg1 left at 0.
                        	if (code == 405) {
                        		Toast.makeText(getActivity(), message,
                 						Toast.LENGTH_SHORT).show();
                        		//跳转到登录页面
                    			startActivity(new Intent()
                    					.setClass(getActivity(), LoginActivity.class));
                    			getActivity().finish();
                          	} else {
								JSONObject listResultObject = newsListResponse
										.getJSONObject("listResult");
								JSONObject newsListObject = listResultObject
										.getJSONObject("NewsList");
								JSONArray newsListJsonArray = newsListObject
										.getJSONArray("list");
                          		if (newsListJsonArray.length() > 0) {
                          			for (int i = 0; i < newsListJsonArray.length(); i++) {
                          				JSONObject newsListJsonObj = newsListJsonArray.getJSONObject(i);
                          				News news = JsonUtil.jsonToBean(
                          						newsListJsonObj, News.class);
                          				newsList.add(news);
                          			}
                          			// arg1 carries the whole list size, not the size of this page:
                          			// 10 old items plus 10 new ones give 20.
                          			msg.arg1 = newsList.size();
                          		} else {
                          			msg.arg1 = 0;
                          		}
                          	}
                        } catch (JSONException e) {
							// A parse failure prints the trace; the message below still completes
							// the list's refresh or load state.
							e.printStackTrace();
						}
                        // Uses type as it is when the reply arrives, so the handler ends whichever
                        // state the last refresh, resume or load set.
                        msg.what = type;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    	if (getActivity() == null) {
                    		return;
                    	}
                        Toast.makeText(getActivity(), "請求失敗，網絡超時", Toast.LENGTH_SHORT).show();
                		//隐藏等待框
                		showWait(false);
                		// Only a failed load steps pn back, so the next onLoad asks for the same
                		// page again: pn 3 fails, falls to 2, and the next load requests 3 again.
                		if (type == 1) {
                			pn--;
                		}
                		// obtainMessage(what, arg1, arg2) ends the same state as a success would,
                		// reporting the current list size.
                		handler.sendMessage(handler.obtainMessage(type, newsList.size(), 0));
                    }
                }) {
                  //往服务器端发送请求的参数
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                    	// Built when Volley sends the request, so pn is read at that moment;
                    	// page_size is 10 and type is always sent as 3.
                    	Map<String, String> params = new HashMap<>();
						params.put("pn", String.valueOf(pn));
                    	params.put("page_size", String.valueOf(page_size));
                    	params.put("type", String.valueOf(3));
                        params.put("token", token);
                        return params;
                    }
        };
        // The policy below is set on the same request object before it is queued: a 60000 ms (60 s)
        // timeout, no retries, and a backoff multiplier of 1.0.
        //设置超时时间，不重试
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 
        		0, 
        		1.0F));
        // Goes on the application-wide request queue held by ApplicationControl.
        queue.add(stringRequest);
    }
    
	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and marks the reply as a refresh, so the list is replaced
		// and onRefreshComplete is called.
		pn = 1;
		type = 0;
		getData();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Each resume reloads page 1 as a refresh, replacing whatever pages were loaded before.
		type = 0;
        pn = 1;
        getData();
    }

	@Override
	public void onLoad() {
		// pn is raised before the request, and the reply appends that page to newsList.
		type = 1;
		pn++;
		getData();
	}
	
	//接收list加载后的msg
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no login stored, initData never made the adapter, and the screen is closing for
			// the login screen: a reply has nothing to finish.
			if (adapter == null) {
				return;
			}
			int resultSize = msg.arg1;
			// A what value other than 0 or 1 ends neither state but still updates the result size
			// and redraws.
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete();
				break;
			case 1:
				listView.onLoadComplete();
				break;
			}
			// Tells the list how many items the last reply left, which AutoListView uses for its
			// load-more footer.
			listView.setResultSize(resultSize);
			adapter.notifyDataSetChanged();
		}
	};
	
}
