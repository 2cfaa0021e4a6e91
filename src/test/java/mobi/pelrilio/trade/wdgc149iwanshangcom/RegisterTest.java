/*
 * Tests the registration screen: switching between the person and company fields, the toasts for
 * empty required fields, the post to the server, and the network error. Every outcome is reported
 * by a toast after a background post, so the submit helper clicks and then waits for a new toast.
 * The fillCompany helper fills every company field so that a test can blank a single field
 * afterwards.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private Register open() {
		// Each call builds a fresh activity through its full lifecycle. Two instances in one test
		// still share the server's state, which is how a taken name is detected.
		return Robolectric.buildActivity(Register.class).setup().get();
	}

	private static void type(Register register, int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	private static void submit(Register register) throws Exception {
		// Counting toasts before the click lets the wait end on the toast this submit caused, not
		// an earlier toast with the same text.
		int toasts = ShadowToast.shownToastCount();
		AppHost.clickThenLayOut(register.findViewById(R.id.btn_submit));
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	private static void fillCompany(Register register, String username) {
		type(register, R.id.etusername, username);
		type(register, R.id.etuserpass, "secret");
		type(register, R.id.email, "shop@example.com");
		((RadioButton) register.findViewById(R.id.rb_company)).setChecked(true);
		type(register, R.id.et_company_name, "玩商公司");
		type(register, R.id.et_address, "人民路1号");
		type(register, R.id.et_legal_person, "张三");
		type(register, R.id.et_legal_phone, "4000000149");
	}

	@Test
	public void typeSwitchesThePersonAndCompanyFields() {
		Register register = open();
		((RadioButton) register.findViewById(R.id.rb_person)).setChecked(true);
		assertEquals(View.VISIBLE, register.findViewById(R.id.ll_person).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.ll_company).getVisibility());
		((RadioButton) register.findViewById(R.id.rb_company)).setChecked(true);
		assertEquals(View.GONE, register.findViewById(R.id.ll_person).getVisibility());
		assertEquals(View.VISIBLE, register.findViewById(R.id.ll_company).getVisibility());
	}

	@Test
	public void emptyRequiredFieldsShowTheirToasts() throws Exception {
		Register register = open();
		submit(register);
		assertEquals(register.getString(R.string.please_input_username), ShadowToast.getTextOfLatestToast());
		fillCompany(register, "shop");
		// Only the company name is blank, so the toast names exactly that field.
		type(register, R.id.et_company_name, "");
		submit(register);
		assertEquals(register.getString(R.string.please_input_company_name), ShadowToast.getTextOfLatestToast());
		((RadioButton) register.findViewById(R.id.rb_person)).setChecked(true);
		submit(register);
		assertEquals(register.getString(R.string.please_input_qqnum), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registersANewMemberAndRefusesATakenName() throws Exception {
		Register register = open();
		fillCompany(register, "shop");
		// On success the server's message is shown and the activity finishes.
		submit(register);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());

		Register again = open();
		fillCompany(again, "shop");
		// A second registration with the same name is refused with the server's message, and the
		// screen stays open so another name can be tried.
		submit(again);
		assertEquals("用户名已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void failedPostShowsTheNetworkError() throws Exception {
		Register register = open();
		fillCompany(register, "shop");
		// With the server stopped the post fails: the generic network toast is shown and the
		// progress bar is hidden again, so the form can be submitted once more.
		servers.http.stop();
		submit(register);
		assertEquals(register.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, register.findViewById(R.id.linear_progressbar).getVisibility());
	}
}
