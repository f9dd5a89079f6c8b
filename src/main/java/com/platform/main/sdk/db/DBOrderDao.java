/*
 * Keeps offline orders in a local database through DatabaseHelper and reports on them to native
 * code with AndroidNDKHelper messages named "receiveCallBack". saveDJOrder stores an order read
 * from a JSON payload with a count of zero. issueDJOrders reads the rows returned by queryAllData
 * and passes their ids in groups to queryDJOrder, which sends them out for a lookup.
 * setRequestDJOrderInfo takes the lookup result, keyed by order id, raises each row's count and
 * then confirms and deletes the order, resends it, updates it, or drops it. The helper is created
 * once in the constructor and shared by every method.
 */
package com.platform.main.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.base.SDKHelper;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOrderDao {
	
    private DatabaseHelper  databaseHelper;
    public  DBOrderDao(Context context){
    	
    	databaseHelper = new DatabaseHelper(context);	
    	
    }
    
    /**
     * Builds the callback payload for one order: id, pay type, product and price at the top level,
     * plus WebInfo as a JSON string whose id repeats the order id, the same shape saveDJOrder
     * reads. A JSONException is only printed, so a partly filled object can be returned.
     */
    private JSONObject callBackJson(OrderBean bean){
    
    	JSONObject json = new JSONObject();
        try {
			json.put("orderid", bean.getOrderId());
			json.put("PayType", bean.getPayType());
			json.put("ProductId", bean.getProductId());
			json.put("ProductPrice", bean.getProductPrice());
			JSONObject webinfo = new JSONObject();
			webinfo.put("id", bean.getOrderId());
			json.put("WebInfo", webinfo.toString());
			
        } catch (JSONException e) {
			
			e.printStackTrace();
		} 
        
        return json;
     }
    
    //按每10个订单号一组发起查询
    public void issueDJOrders(JSONObject params){
    	
    	ArrayList<OrderBean> list = databaseHelper.queryAllData();
    	if(list.size()>0){
    		
    		 String orders = null; 		
    	 	 // Joins ids with underscores and flushes after every tenth id or at the last one, so
    	 	 // 23 orders give three calls with 10, 10 and 3 ids.
    	 	 for (int i = 0; i < list.size(); i++) {
    			 	if(orders == null){
        			 
        	    		orders = list.get(i).getOrderId() ;
        	    		
        	    	 }else{
        		 
        	    		orders = orders + "_"+list.get(i).getOrderId() ;
        	    	 }
        	    	
        	    	 if(i == list.size()-1 || (i+1)%10==0){
        			 	
        	    		queryDJOrder(orders);
        	    		// Reset so the next group starts without a leading underscore.
        	    		orders = null;
        	    	} 
    	    		
    		}
    	}else{
   		 
    		// With no stored orders queryDJOrder still runs with null, which takes its error
    		// branch so the listener gets a reply.
    		queryDJOrder(null);
    	}    	
    }
    //请求单机订单
    public void  queryDJOrder(String orders){
    	  Map<String, Object> data  =  new  HashMap<String, Object>();
    	 // Null or empty input goes to the error branch below, which sends queryDJOrderError
    	 // instead of WebInfo.
    	 if(!TextUtils.isEmpty(orders)){
    			try {
    		    	 JSONObject webInfo = new JSONObject();
    		    	 webInfo.put("id", orders);  
    		    	 // WebInfo is sent as a serialized JSON string that holds the
    		    	 // underscore-joined ids under id.
    		    	 data.put("WebInfo", webInfo.toString());
           		     //调用监听
     	        	 AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "1", "queryDJOrder查询单机订单", data));
      	    	} catch (JSONException e) {

    				e.printStackTrace();
    		    }
    		
    	
    		}else{
    		
    			  data.put("queryDJOrderError", "1");
				  AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "1", "查询单机订单失败", data));
    		
    		}
    	
    }
    //保存单机订单信息
    public void  saveDJOrder(JSONObject params){
    	   try {
	    	   // A missing WebInfo yields empty text, and parsing it throws, so nothing is
	    	   // inserted and the error is only printed.
	    	   String webinfos=params.optString("WebInfo");
	    	   JSONObject webInfo = new JSONObject(webinfos);
	    	   String orderid = webInfo.optString("id");
			   String payType = params.optString("PayType");
			   String productId = params.optString("ProductId");
			   String productPrice=params.optString("ProductPrice");
			   OrderBean bean = new OrderBean();
			   // The count starts at zero; setRequestDJOrderInfo adds one for each result to limit
			   // retries.
			   bean.setCount(0);
			   bean.setOrderId(orderid);
			   bean.setPayType(payType);
			   bean.setProductId(productId);
			   bean.setProductPrice(productPrice);
			   databaseHelper.insertData(bean);
    	
    	   } catch (JSONException e) {

    			e.printStackTrace();
    	   }		
    }
    //单机订单请求结果
    public void setRequestDJOrderInfo(JSONObject params){
   	
    	try {
    	   	  String webinfos=params.optString("WebInfo");
    	     // Nothing happens without WebInfo, or when the list inside it is empty.
    	     if(!TextUtils.isEmpty(webinfos)){
    	    	 String isIssueOrder = "";
    	    	 if(params.has("isIssueOrder")){
    	    		 
    	    		 isIssueOrder = params.optString("isIssueOrder");
    	    	 }
    	    	 JSONObject webInfo = new JSONObject(webinfos);
    	   	     // list is itself a JSON string that maps each order id to an object with status
    	   	     // and money.
    	   	     String jsonStr = webInfo.optString("list");
    	   	     if(!jsonStr.equals("")){
	    	   	     JSONObject jsonresult=new JSONObject(jsonStr);
					 Iterator<String>  orderIds = jsonresult.keys();
    	   	    	 // isIssueOrder "1" marks a reply to a batch lookup, and every key is
    	   	    	 // processed; otherwise only the first key is handled.
    	   	    	 if(isIssueOrder.equals("1")){
    	   	    		 
	    	   	    	 JSONObject resultTure = new JSONObject();
	    	   	    	 resultTure.put("ActionType", "24");
    	   	    		 JSONArray confirmedOrders = new JSONArray();     	   	    	 
	    	   	    	 int confirm = 0;
    	    	  		 while(orderIds.hasNext()){
									
							 String key = orderIds.next();
							 String jsonstr=jsonresult.getString(key);
							 JSONObject payInfo=new JSONObject(jsonstr);
							 String status=payInfo.getString("status");
							 String productPrice=payInfo.getString("money");
							 OrderBean bean = databaseHelper.queryDataByOrderId(key);
							 // Each result adds one to the stored count and replaces the price
							 // with the returned money.
							 bean.setCount(bean.getCount() + 1);
							 bean.setProductPrice(productPrice);
							 // Status "0" confirms the order: it joins the batch payload and its
							 // row is deleted.
							 if(status.equals("0")){
								 confirm++;
								 //有单机订单状态为成功则调用监听
								 confirmedOrders.put(callBackJson(bean));
								 databaseHelper.deleteData(bean.getOrderId());
				
							 }else{
								
								 // A failed order is kept until its count passes 10, so a row
								 // survives ten failed checks and is removed on the eleventh.
								 if(bean.getCount() > 10){
								
				    	    		 databaseHelper.deleteData(bean.getOrderId());
								 }else{

									 databaseHelper.updateData(bean);
								 }
							 }
													
    	    			}
    	    			resultTure.put("isConfirm", "1");
    	    			resultTure.put("issueDJOrders", confirmedOrders.toString());
						// One success callback carries all confirmed orders; if none was
						// confirmed, nothing is sent.
						if(confirm > 0){
							
							AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "0", "充值成功", resultTure, null));
						}
    	   	    				    	   	    	
    	   	    	}else if(orderIds.hasNext()){
    	   	    	 
	    				 //只处理第一个订单
	    				 String key = orderIds.next();
	    				 // Single-order path: the same parsing as the batch loop, but the outcome
	    				 // drives a resend or a final report.
	    				 String jsonstr=jsonresult.optString(key);
	    				 JSONObject payInfo=new JSONObject(jsonstr);
	    				 String status=payInfo.getString("status");
	    				 String productPrice=payInfo.getString("money");
	    				 OrderBean bean = databaseHelper.queryDataByOrderId(key);
	    				 //更新订单次数
	    				 bean.setCount(bean.getCount() + 1);
	    				 bean.setProductPrice(productPrice);
	    				 final JSONObject resultJson = callBackJson(bean);
	    					 
	    				 if(!status.equals("0")){
	    						 
	    					 // Counts 1 and 2 resend the payload on a one-shot Timer after 1500 ms
	    					 // and 2500 ms, count 3 reports failure with isConfirm set, and higher
	    					 // counts only update the row.
	    					 if(bean.getCount() <= 2){
	    							 
	    					 	 Timer timer = new Timer();
	    						 timer.schedule(new TimerTask() {
	    						 													
	    							public void run() {
	    									 
	    								  AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "1","setRequestDJOrderInfo查询单机订单", resultJson,null));
	    								  // Cancelling inside run ends the timer's background
	    								  // thread after its single task.
	    								  timer.cancel();
	    							}
	    						 },bean.getCount() == 2 ? 2500 : 1500);	    							 
	    					 
	    					 }else if(bean.getCount() == 3){
	    							 
	    				   	 	 resultJson.put("isConfirm", "1");
	    				   	 	 AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "1", "充值失败", resultJson, null));	 
	    					 }
	    
	    					 // The raised count is saved after every failure, whichever branch ran
	    					 // above.
	    					 databaseHelper.updateData(bean);
	    						 		 								 
	    				 }else{
	    						 
		    	   	 			resultJson.put("isConfirm", "1");
		    	   	 			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("6", "0", "充值成功", resultJson, null));	    			
		    	   	 			// On success the row is removed after the success callback is
		    	   	 			// sent.
		    	   	 			databaseHelper.deleteData(bean.getOrderId());	    	   				
	    				 } 
    	   	    	  
    	   	    	}	 	
    	    	}
    	    }
		} catch (JSONException e) {

			e.printStackTrace();
		}
    }

}
