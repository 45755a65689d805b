/*
 * Wraps each company, department and employee server call in a request item, queues it on the
 * shared HttpRequestAsyncTaskQueue singleton, and turns the queue's text callbacks into calls on
 * one of four small listener interfaces. Every method follows the same path: build the item, wrap
 * it in an HttpTextAsyncTask with a request type, add it with an anonymous
 * OnHttpRequestTextListener, then read the item's parsed output in OnSuccess. Callers get the
 * server's status and msg when output was parsed. They get status -1 with an empty message when it
 * was not, and status -1 with the failure reason in OnFail. List callbacks get a null list in both
 * failure cases. The class has no fields, so one instance can serve many requests.
 */
package com.quavatro.yihengim.activity.company;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

public class CompanyHandle {

	/**
	 * Sends entid and the company name to AddCompanyInvokeItem, and the outcome reaches the caller
	 * only through onResult.
	 */
	public void createCompany(int entid,String companyName,final ICompanyResultListener mCompanyResultListener)
	{
		AddCompanyInvokeItem addCompanyInvokeItem=new AddCompanyInvokeItem(entid,companyName);
		// Request type 0 is used here and by every other add, update and delete call except
		// deleteCompany, which uses 4 like the list reads.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(addCompanyInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				// The item handed back is cast to the type queued above. A null output is reported
				// as status -1 with an empty message, the same status OnFail produces, so only the
				// message tells the two apart.
				AddCompanyInvokeItem.AddCompanyInvokeItemResult result=((AddCompanyInvokeItem) item).getOutPut();
				if(result!=null){
					mCompanyResultListener.onResult(result.status, result.msg);
				}else{
					mCompanyResultListener.onResult(-1,"");
				}
			}
			
			// Progress is ignored; only the final outcome is forwarded.
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// The failure reason becomes msg, so a caller that toasts non-empty messages, as
				// CreateCompanyActivity does, shows it directly.
				mCompanyResultListener.onResult(-1,reason);
			}
		});
	}
	
	/**
	 * type and myexist pick the endpoint inside CompanyListInvokeItem: 1 selects the user's own
	 * list, and any other value selects the full list with myexist as a query value.
	 */
	public void getMyCompanyList(final int type,final int myexist,final IGetMyCompanyListener mIGetMyCompanyListener){
		CompanyListInvokeItem companyListInvokeItem=new CompanyListInvokeItem(type,myexist);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask( companyListInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				CompanyListInvokeItem.CompanyListInvokeItemResult result=((CompanyListInvokeItem) item).getOutPut();
				if(result!=null){
					// CompanyListInvokeItem always creates arrayList, so on this path the list may
					// be empty but is never null; the failure paths pass null instead.
					mIGetMyCompanyListener.onGetCompanyResult(result.status, result.msg, result.arrayList);
				}else{
					mIGetMyCompanyListener.onGetCompanyResult(-1,"", null);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mIGetMyCompanyListener.onGetCompanyResult(-1,reason, null);
			}
		});
	}
	
	/**
	 * Fetches departments under parent pid in company entid. The DepartmentEntity list is null on
	 * both local failure paths.
	 */
	public void getDepartByPidList(int pid,int entid,final IGetDepartListResult mIGetDepartListResult){
		GetDepartByPidListInvokeItem getDepartByPidListInvokeItem=new GetDepartByPidListInvokeItem(pid,entid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getDepartByPidListInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				GetDepartByPidListInvokeItem.GetDepartByPidListInvokeItemResult result=((GetDepartByPidListInvokeItem) item).getOutPut();
				if(result!=null){
					mIGetDepartListResult.onGetDepartResult(result.status, result.msg, result.arrayList);
				}else{
					mIGetDepartListResult.onGetDepartResult(-1,"", null);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mIGetDepartListResult.onGetDepartResult(-1, reason, null);
			}
		});
		
		
	}
	
	
	/**
	 * Only entid identifies the company to remove, and the outcome comes back through the same
	 * ICompanyResultListener that create uses.
	 */
	public void deleteCompany(int entid,final ICompanyResultListener mICompanyResultListener)
	{
		DeleteCompanyInvokeItem deleteCompanyInvokeItem=new DeleteCompanyInvokeItem(entid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(deleteCompanyInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				DeleteCompanyInvokeItem.DeleteCompanyInvokeItemResult result=((DeleteCompanyInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1,"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	/**
	 * Arguments go to the three-argument AddDepartmentsInvokeItem constructor in the order entid,
	 * pid, departname.
	 */
	public void createDepartment(int entid,int pid,String departname,final ICompanyResultListener mICompanyResultListener)
	{
		AddDepartmentsInvokeItem addDepartmentsInvokeItem=new AddDepartmentsInvokeItem(entid,pid,departname);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(addDepartmentsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				AddDepartmentsInvokeItem.AddDepartmentsInvokeItemResult result=((AddDepartmentsInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1,"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	
	/**
	 * entid and departid are passed to DeleteDepartmentsInvokeItem in that order, the reverse of
	 * the parameter order in updateDepartment.
	 */
	public void deleteDepartment(int entid,int departid,final ICompanyResultListener mICompanyResultListener)
	{
		DeleteDepartmentsInvokeItem deleteDepartmentsInvokeItem=new DeleteDepartmentsInvokeItem(entid,departid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(deleteDepartmentsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				DeleteDepartmentsInvokeItem.DeleteDepartmentsInvokeItemResult result=((DeleteDepartmentsInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1,"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	
	/**
	 * Reuses AddDepartmentsInvokeItem, passing departid ahead of entid, pid and departname to its
	 * four-argument constructor. The response is read as AddDepartmentsInvokeItemResult just as in
	 * createDepartment.
	 */
	public void updateDepartment(int departid,int entid,int pid,String departname,final ICompanyResultListener mICompanyResultListener)
	{
		AddDepartmentsInvokeItem addDepartmentsInvokeItem=new AddDepartmentsInvokeItem(departid,entid,pid,departname);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(addDepartmentsInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				AddDepartmentsInvokeItem.AddDepartmentsInvokeItemResult result=((AddDepartmentsInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1,"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	
	/**
	 * Passes departid, entid, mobile, nickname and position to AddEmployeeInvokeItem by position.
	 * Swapping nickname and position would still compile, since both are Strings.
	 */
	public void addEmployee(int departid,int entid,String mobile,String nickname,String position,final ICompanyResultListener  mICompanyResultListener){
		AddEmployeeInvokeItem  addEmployeeInvokeItem=new AddEmployeeInvokeItem(departid, entid, mobile, nickname, position);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(addEmployeeInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				AddEmployeeInvokeItem.AddEmployeeInvokeItemResult result=((AddEmployeeInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1, "");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	
	public void updateEmployee(String custid,int departid,int entid,String position,String nickname,final ICompanyResultListener  mICompanyResultListener){
		// Uses the constructor whose first argument is the String custid and passes position
		// before nickname, the reverse of addEmployee. The compiler cannot catch a swap, since
		// both are Strings.
		AddEmployeeInvokeItem  addEmployeeInvokeItem=new AddEmployeeInvokeItem(custid, departid, entid, position, nickname);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(addEmployeeInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				AddEmployeeInvokeItem.AddEmployeeInvokeItemResult result=((AddEmployeeInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1, "");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	
	/**
	 * Lists employees of one department in a company. The EmployeeEntity list is null on both
	 * local failure paths.
	 */
	public void getCustbyDepart(int departid,int entid,final IGetCustByDepartListener mIGetCustByDepartListener){
		GetEntCustByDepartInvokeItem   getEntCustByDepartInvokeItem=new GetEntCustByDepartInvokeItem( departid,  entid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getEntCustByDepartInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				GetEntCustByDepartInvokeItem.GetEntCustByDepartInvokeItemResult result=((GetEntCustByDepartInvokeItem) item).getOutPut();
				if(result!=null){
					mIGetCustByDepartListener.onGetCustByDepartResult(result.status, result.msg,result.arrayList);
				}else{
					mIGetCustByDepartListener.onGetCustByDepartResult(-1, "", null);
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mIGetCustByDepartListener.onGetCustByDepartResult(-1, reason, null);
			}
		});
	}
	
	/**
	 * custids is one String handed to DeleteEmployeeInvokeItem unchanged; this class does no
	 * splitting or joining of ids.
	 */
	public void deleteEmployee(int entid,int departid,String custids,final ICompanyResultListener mICompanyResultListener){
		DeleteEmployeeInvokeItem deleteEmployeeInvokeItem=new DeleteEmployeeInvokeItem( entid, departid, custids);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(deleteEmployeeInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				DeleteEmployeeInvokeItem.DeleteEmployeeInvokeItemResult result=((DeleteEmployeeInvokeItem) item).getOutPut();
				if(result!=null){
					mICompanyResultListener.onResult(result.status, result.msg);
				}else{
					mICompanyResultListener.onResult(-1,"");
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mICompanyResultListener.onResult(-1, reason);
			}
		});
	}
	/**
	 * status and msg come from the server, or are -1 with an empty message or the failure reason
	 * when no parsed result was available.
	 */
	public interface ICompanyResultListener{
		public  void  onResult(int status,String msg);
	}
	
	/**
	 * companies is null on the two local failure paths and otherwise holds the parsed list.
	 */
	public interface IGetMyCompanyListener{
		public void onGetCompanyResult(int status,String msg ,ArrayList<CompanyEntity> companies);
	}
	
	public interface  IGetDepartListResult{
		public  void onGetDepartResult(int status,String msg ,ArrayList<DepartmentEntity>  departments);
	}
	
	public interface  IGetCustByDepartListener{
		public  void onGetCustByDepartResult(int status,String msg ,ArrayList<EmployeeEntity>  employees);
	}
}
