/*
 * Walks the company screens end to end against the stub server: creating a company from the
 * contacts tab, renaming and deleting it, the creator-only manage button, departments and
 * sub-departments, and adding, editing and removing employees. Each test seeds ServerState
 * directly where that setup is not what is tested, then drives activities through OrgFlow helpers.
 * next yields the activity of the given class started from a screen, back returns to the screen
 * beneath, and confirmDialog accepts the latest dialog. Lists are checked with count and by
 * building adapter views. Server replies arrive asynchronously, so nearly every check waits with
 * waitFor.
 */
package com.quavatro.yihengim.activity.company;

import static com.quavatro.yihengim.TestSupport.api;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.company.OrgFlow.back;
import static com.quavatro.yihengim.activity.company.OrgFlow.confirmDialog;
import static com.quavatro.yihengim.activity.company.OrgFlow.count;
import static com.quavatro.yihengim.activity.company.OrgFlow.next;
import static com.quavatro.yihengim.activity.company.OrgFlow.text;
import static com.quavatro.yihengim.activity.company.OrgFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.contacts.ChooseContactsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Companies, their departments and employees, from the contacts tab and the manager's screens. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {
	private OrgFlow flow;
	private ServerState state;

	@Before
	public void setUp() throws Exception {
		flow = new OrgFlow();
		state = flow.state;
	}

	@After
	public void tearDown() throws Exception {
		flow.servers.stop();
	}

	private ListView contactsTabCompanies(TabMenuActivity tabs) {
		// Idling after the tab switch lets the contacts fragment build its views before the
		// company list is looked up.
		tabs.findViewById(R.id.tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) tabs.findViewById(R.id.company_contacts_listview);
	}

	@Test
	public void aCreatedCompanyIsListedAmongMineAndOpensItsDepartments() throws Exception {
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		ListView companies = contactsTabCompanies(tabs);
		View create = tabs.findViewById(R.id.create_company_btn);
		// The create button appears only after the company list has loaded empty.
		waitFor(() -> create.getVisibility() == View.VISIBLE);
		create.performClick();
		CreateCompanyActivity form = next(tabs, CreateCompanyActivity.class);
		// The name holds spaces and an ampersand, to show it reaches the server whole.
		type(form.findViewById(R.id.edittext), "星河 & 科技");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		// The only company in server state is the one just created.
		ServerState.Company company = state.companies.values().iterator().next();
		assertEquals("星河 & 科技", company.entname);
		assertEquals(flow.me.custId, company.creator);

		// After creation the list reloads to one company and the create button hides, so the
		// button shows only while the user has no company of any kind.
		waitFor(() -> count(companies) == 1);
		assertEquals(View.GONE, create.getVisibility());
		View row = companies.getAdapter().getView(0, null, companies);
		assertEquals("星河 & 科技", text(row.findViewById(R.id.company_name_tv)));
		// The creator's row carries the manage button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.manger_btn).getVisibility());
		companies.performItemClick(row, 0, 0);
		DepartmentsListActivity departments = next(tabs, DepartmentsListActivity.class);
		// Opened from the tab's list, the department screen gets the entid but no title-bar
		// action; the manager's route below shows one.
		assertEquals(company.entid, departments.getIntent().getIntExtra("entid", 0));
		assertEquals(View.GONE, departments.findViewById(R.id.title_right_layout).getVisibility());
	}

	@Test
	public void itsCreatorRenamesAndDeletesTheCompany() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "旧名称");
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		ListView companies = contactsTabCompanies(tabs);
		waitFor(() -> count(companies) == 1);
		companies.getAdapter().getView(0, null, companies).findViewById(R.id.manger_btn).performClick();
		ManagerCompanyActivity manage = next(tabs, ManagerCompanyActivity.class);

		// The create form doubles as the edit form: its title switches to editor_company and the
		// current name is prefilled.
		manage.findViewById(R.id.editor_company_layout).performClick();
		CreateCompanyActivity form = next(manage, CreateCompanyActivity.class);
		assertEquals(form.getString(R.string.editor_company), text(form.findViewById(R.id.title_textview)));
		assertEquals("旧名称", text(form.findViewById(R.id.edittext)));
		type(form.findViewById(R.id.edittext), "新&名称");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		assertEquals("新&名称", company.entname);
		// The tab's list must pick up the new name without being reopened.
		waitFor(() -> "新&名称".equals(((CompanyEntity) companies.getAdapter().getItem(0)).entname));

		// Deleting requires confirmation. Afterwards the manage screen closes, server state holds
		// no company, and the tab shows the create button again.
		manage.findViewById(R.id.delete_company_layout).performClick();
		confirmDialog();
		waitFor(manage::isFinishing);
		assertTrue(state.companies.isEmpty());
		waitFor(() -> count(companies) == 0);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.create_company_btn).getVisibility());
	}

	@Test
	public void onlyTheCreatorGetsTheManageButton() throws Exception {
		// One company employs the user, one the user created, and one is unrelated. Only the first
		// two are listed, with the employer's first.
		ServerState.Account boss = state.addAccount("13800000009", "pw", "老板");
		ServerState.Company theirs = state.addCompany(boss.custId, "别人的公司");
		state.addEmployee(state.addDepartment(theirs.entid, 0, "销售部"), flow.me.custId, "我", "销售");
		state.addCompany(flow.me.custId, "我的公司");
		state.addCompany(boss.custId, "无关的公司");
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		ListView companies = contactsTabCompanies(tabs);
		waitFor(() -> count(companies) == 2);
		View first = companies.getAdapter().getView(0, null, companies);
		View second = companies.getAdapter().getView(1, null, companies);
		assertEquals("别人的公司", text(first.findViewById(R.id.company_name_tv)));
		// The manage button shows only on the row of the company the user created.
		assertEquals(View.GONE, first.findViewById(R.id.manger_btn).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.manger_btn).getVisibility());
	}

	private DepartmentsListActivity managedDepartments(ServerState.Company company) {
		// The manager's route runs through ManagerCompanyActivity with entid and entname, which
		// makes the add-department title action available.
		Intent intent = new Intent().putExtra("entid", company.entid).putExtra("entname", company.entname);
		ManagerCompanyActivity manage = Robolectric.buildActivity(ManagerCompanyActivity.class, intent).setup().get();
		manage.findViewById(R.id.department_manager_layout).performClick();
		return next(manage, DepartmentsListActivity.class);
	}

	@Test
	public void theManagerCreatesDepartmentsAndSubDepartmentsAndBrowsesThem() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "星河科技");
		DepartmentsListActivity list = managedDepartments(company);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// A new company starts with no departments.
		waitFor(() -> count(rows) == 0);
		list.findViewById(R.id.title_right_layout).performClick();
		CreateDepartmentsActivity form = next(list, CreateDepartmentsActivity.class);
		// For a top-level department, the superior field shows the company name.
		assertEquals("星河科技", text(form.findViewById(R.id.superior_department_tv)));
		type(form.findViewById(R.id.department_name_et), "研发部");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		// Back on the list, it reloads to one department.
		back(form, list);
		waitFor(() -> count(rows) == 1);

		// Opening the first department leads to its sub-department screen, titled with its name.
		rows.performItemClick(null, 0, 0);
		SubsectorsActivity top = next(list, SubsectorsActivity.class);
		assertEquals("研发部", text(top.findViewById(R.id.title_textview)));
		top.findViewById(R.id.add_department_tv).performClick();
		form = next(top, CreateDepartmentsActivity.class);
		assertEquals("研发部", text(form.findViewById(R.id.superior_department_tv)));
		type(form.findViewById(R.id.department_name_et), "前端&测试组");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		back(form, top);
		ListView subs = (ListView) top.findViewById(R.id.department_listview);
		waitFor(() -> count(subs) == 1);
		DepartmentEntity sub = (DepartmentEntity) subs.getAdapter().getItem(0);
		assertEquals("前端&测试组", sub.departname);
		// The sub-department's pid must equal the parent row's departid.
		assertEquals(((DepartmentEntity) rows.getAdapter().getItem(0)).departid, sub.pid);

		subs.performItemClick(null, 0, 0);
		SubsectorsActivity inner = next(top, SubsectorsActivity.class);
		assertEquals("前端&测试组", text(inner.findViewById(R.id.title_textview)));
		// A department without employees shows no_employee_layout.
		waitFor(() -> inner.findViewById(R.id.no_employee_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theManagerRenamesAndDeletesATopLevelDepartmentAndTheListFollows() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "星河科技");
		ServerState.Department department = state.addDepartment(company.entid, 0, "研发部");
		DepartmentsListActivity list = managedDepartments(company);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> count(rows) == 1);
		rows.performItemClick(null, 0, 0);
		SubsectorsActivity top = next(list, SubsectorsActivity.class);

		// department_manager_tv opens the same form in edit mode, with the edit_department title
		// and the name prefilled.
		top.findViewById(R.id.department_manager_tv).performClick();
		CreateDepartmentsActivity form = next(top, CreateDepartmentsActivity.class);
		assertEquals(form.getString(R.string.edit_department), text(form.findViewById(R.id.title_textview)));
		assertEquals("研发部", text(form.findViewById(R.id.department_name_et)));
		type(form.findViewById(R.id.department_name_et), "研发&中心");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		assertEquals("研发&中心", department.departname);
		back(form, top);

		top.findViewById(R.id.department_manager_tv).performClick();
		form = next(top, CreateDepartmentsActivity.class);
		// Deleting needs the confirmation dialog, after which the form closes and server state
		// holds no department.
		form.findViewById(R.id.delete_department_btn).performClick();
		confirmDialog();
		waitFor(form::isFinishing);
		assertTrue(state.departments.isEmpty());
		back(form, top);
		// Going back twice leaves the list open and reloaded without the deleted department.
		back(top, list);
		waitFor(() -> count(rows) == 0);
		assertFalse(list.isFinishing());
	}

	/** The department screen as the department list opens it for the manager. */
	private SubsectorsActivity managedDepartment(ServerState.Department d) {
		// The extra is built by hand from the server record's id, company id and name; is_manager
		// makes the screen offer the add and edit actions.
		DepartmentEntity entity = new DepartmentEntity();
		entity.departid = d.departid;
		entity.entid = d.entid;
		entity.departname = d.departname;
		Intent intent = new Intent().putExtra("departmentEntity", entity).putExtra("is_manager", true);
		return Robolectric.buildActivity(SubsectorsActivity.class, intent).setup().get();
	}

	@Test
	public void theManagerAddsAnEmployeeFilledFromAFriendCard() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "星河科技");
		ServerState.Department department = state.addDepartment(company.entid, 0, "研发部");
		ServerState.Account friend = state.addAccount("13800000001", "pw", "张三");
		// A friend card saved to the local FriendDB is what the contact chooser lists after the
		// user's own card.
		FriendEntity card = new FriendEntity();
		card.cust_id = String.valueOf(friend.custId);
		card.nick_name = friend.nickname;
		card.mobile = friend.mobile;
		FriendDB.updateFriend(card);
		SubsectorsActivity screen = managedDepartment(department);
		waitFor(() -> screen.findViewById(R.id.no_employee_layout).getVisibility() == View.VISIBLE);

		screen.findViewById(R.id.add_employee_tv).performClick();
		AddEmployeeActivity form = next(screen, AddEmployeeActivity.class);
		assertEquals("研发部", text(form.findViewById(R.id.department_tv)));
		form.findViewById(R.id.choose_contacts_iv).performClick();
		ChooseContactsActivity contacts = next(form, ChooseContactsActivity.class);
		ListView cards = (ListView) contacts.findViewById(R.id.pinnedListView);
		waitFor(() -> count(cards) == 2); // my own card first, then the friend's
		// Position 1 picks the friend's card, and choosing it fills the name and phone fields on
		// the form.
		cards.performItemClick(null, 1, 1);
		back(contacts, form);
		assertEquals("张三", text(form.findViewById(R.id.name_et)));
		assertEquals("13800000001", text(form.findViewById(R.id.phone_number_et)));
		type(form.findViewById(R.id.position_et), "工程师");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		// The stored employee carries the friend's account id and the typed position.
		ServerState.Employee added = state.employees.get(0);
		assertEquals(friend.custId, added.custId);
		assertEquals("工程师", added.position);

		back(form, screen);
		ListView employees = (ListView) screen.findViewById(R.id.employee_listview);
		// The screen reloads to one employee row and hides the empty layout.
		waitFor(() -> count(employees) == 1);
		View row = employees.getAdapter().getView(0, null, employees);
		assertEquals("张三", text(row.findViewById(R.id.name_tv)));
		assertEquals("工程师", text(row.findViewById(R.id.position_tv)));
		assertEquals(View.GONE, screen.findViewById(R.id.no_employee_layout).getVisibility());
	}

	@Test
	public void anUnregisteredNumberIsRefusedWithTheServersReason() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "星河科技");
		SubsectorsActivity screen = managedDepartment(state.addDepartment(company.entid, 0, "研发部"));
		screen.findViewById(R.id.add_employee_tv).performClick();
		AddEmployeeActivity form = next(screen, AddEmployeeActivity.class);
		// The phone number has no account in server state, so the server's reason appears as a
		// toast, the form stays open and nothing is stored.
		type(form.findViewById(R.id.name_et), "李四");
		type(form.findViewById(R.id.phone_number_et), "13900000000");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(state.employees.isEmpty());
	}

	@Test
	public void theManagerEditsAndDeletesAnEmployee() throws Exception {
		ServerState.Company company = state.addCompany(flow.me.custId, "星河科技");
		ServerState.Department department = state.addDepartment(company.entid, 0, "研发部");
		ServerState.Account worker = state.addAccount("13800000001", "pw", "张三");
		ServerState.Employee employee = state.addEmployee(department, worker.custId, "张三", "工程师");
		// A sub-department under the department, so the screen starts with one employee and one
		// sub-department.
		ServerState.Department sub = state.addDepartment(company.entid, department.departid, "前端组");
		SubsectorsActivity screen = managedDepartment(department);
		ListView employees = (ListView) screen.findViewById(R.id.employee_listview);
		ListView subs = (ListView) screen.findViewById(R.id.department_listview);
		waitFor(() -> count(employees) == 1 && count(subs) == 1);
		// the manager deletes the sub-department elsewhere: the next reload leaves the list empty
		api(flow.servers, flow.me, "Organization/Organization/deleteDepart", "entid", "" + sub.entid, "departid", "" + sub.departid);

		// Clicking an employee opens the form in edit mode with the phone shown but disabled.
		employees.performItemClick(null, 0, 0);
		AddEmployeeActivity form = next(screen, AddEmployeeActivity.class);
		assertEquals(form.getString(R.string.edit_employee), text(form.findViewById(R.id.title_textview)));
		assertEquals("13800000001", text(form.findViewById(R.id.phone_number_et)));
		assertFalse(form.findViewById(R.id.phone_number_et).isEnabled());
		type(form.findViewById(R.id.name_et), "张三丰");
		type(form.findViewById(R.id.position_et), "架构师");
		form.findViewById(R.id.title_right_layout).performClick();
		waitFor(form::isFinishing);
		assertEquals("张三丰", employee.nickname);
		assertEquals("架构师", employee.position);
		back(form, screen);
		// After the edit, the reloaded list shows the new position.
		waitFor(() -> "架构师".equals(((EmployeeEntity) employees.getAdapter().getItem(0)).position));

		employees.performItemClick(null, 0, 0);
		form = next(screen, AddEmployeeActivity.class);
		// Deleting an employee finishes the form without any confirmation dialog.
		form.findViewById(R.id.delete_employee_btn).performClick();
		waitFor(form::isFinishing);
		assertTrue(state.employees.isEmpty());
		back(form, screen);
		// With no employees and no sub-departments left, the screen shows the empty layout and
		// both lists' adapters are null.
		waitFor(() -> screen.findViewById(R.id.no_employee_layout).getVisibility() == View.VISIBLE);
		assertEquals(null, employees.getAdapter());
		assertEquals(null, subs.getAdapter());
	}
}
