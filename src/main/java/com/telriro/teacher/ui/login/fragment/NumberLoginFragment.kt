/*
 * Runs the password login screen. The login button is enabled only while the phone field holds a
 * simple mobile number and the password has at least 6 characters. The last phone used is read
 * back from MMKV to prefill the field. A tap on login sends the phone and password as a form to
 * the login API, with the subscription held by the presenter. showData handles the reply: code
 * "0000" records the login type, saves the phone, may open MainActivity depending on `target`, and
 * finishes the host activity.
 */
package com.telriro.teacher.ui.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.LoginDialogShowEvent
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import consumer.NumberLoginConsumer
import consumer.NumberLoginErrorConsumer
import app.view.DataView
import io.reactivex.internal.functions.Functions
import app.export.LoginHelper
import json.RequestParams
import app.rx.ApiServiceHolder
import presenters.NumberLoginPresenter
import app.helpers.SchedulerUtil
import com.blankj.utilcode.util.RegexUtils
import app.util2.buildSignedForm
import com.blankj.utilcode.util.ActivityUtils
import org.greenrobot.eventbus.EventBus

class NumberLoginFragment : BaseFragment(), View.OnClickListener, DataView {
    override fun getLayoutId(): Int
        = R.layout.fragment_number_login
    val presenter by lazy { NumberLoginPresenter() }
    /**
     * Set in onCreate from the "toTarget" argument; -1 when absent. In showData, 0 always launches
     * MainActivity, and any other value launches it only when it is not already in the stack.
     */
    private var target = -1
    /**
     * Sets the button state before prefilling the phone. The watcher added in initView updates the
     * button again when setText fills the field.
     */
    override fun loadData() {
        refreshLoginState()
        restoreSavedPhone()
    }

    override fun showData(data: RequestParams) {
        // Only "0000" counts as success; any other code shows the reply's message in a centered
        // toast.
        if (data.getCode() == "0000") {
            LoginHelper.setLoginType("password")
            val result = LoginHelper.checkLoginResult(data.outPojoWhole())
            // The phone is stored whenever the code is "0000", even if checkLoginResult then
            // returns false, so the next restoreSavedPhone prefills it.
            MMKV.defaultMMKV().encode("LoginPhone", requireView().findViewById<EditText>(R.id.edt_phone).text.toString())
            if (result) {
                // For example, target 0 launches MainActivity again even if one already exists,
                // while the default -1 launches it only when none is in the stack.
                when (target) {
                    0 -> MainActivity.launch(activity)
                    else ->
                        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                            MainActivity.launch(activity)
                        }
                }

                //关闭登录页面
                if (activity != null) {
                    // The null check comes first because requireActivity throws once the fragment
                    // is detached.
                    ActivityCompat.finishAfterTransition(requireActivity())
                }
            }
        } else {
            ToastUtils().apply {
                setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
                show(data.getMessage())
            }
        }
    }

    override fun initView() {
        // Attached here and detached in onDestroy; onClick reaches this fragment through
        // presenter.view for the loading indicator.
        presenter.attachView(this)
        requireView().findViewById<ImageView>(R.id.iv_show_password).setOnClickListener(this)
        requireView().findViewById<RTextView>(R.id.rtv_login).setOnClickListener(this)
        // Every edit to either field recomputes the login button's enabled state.
        requireView().findViewById<EditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                refreshLoginState()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        requireView().findViewById<EditText>(R.id.edt_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                refreshLoginState()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Called after both watchers are attached, so a restored phone also updates the login
        // button.
        restoreSavedPhone()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_show_password -> {
                val ivShowPassword = requireView().findViewById<ImageView>(R.id.iv_show_password)
                // The selected state means the password is currently shown; each tap flips between
                // hidden and visible input types.
                if (ivShowPassword.isSelected) {
                    requireView().findViewById<EditText>(R.id.edt_password).inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    ivShowPassword.isSelected = false
                } else {
                    requireView().findViewById<EditText>(R.id.edt_password).inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivShowPassword.isSelected = true
                }
                // Moves the cursor to the end of the password after the input type changes.
                Selection.setSelection(requireView().findViewById<EditText>(R.id.edt_password).text, requireView().findViewById<EditText>(R.id.edt_password).text.toString().length)
            }
            R.id.rtv_login -> {
                // Only a LoginActivity host is checked; if its agreement is unchecked the tap does
                // nothing. Other hosts skip the check.
                if (activity is LoginActivity && !(activity as LoginActivity).isAgreementChecked()) {
                    return
                }
                val params = RequestParams(null)
                params.put("phone", requireView().findViewById<EditText>(R.id.edt_phone).text.toString())
                params.put("password", requireView().findViewById<EditText>(R.id.edt_password).text.toString())
                presenter.checkViewAttached()
                // The loading text is shown through the presenter's view, which is this fragment.
                presenter.view?.showLoading("登录中...")
                val requestBody = params.buildSignedForm()
                // Success and failure both go to consumers built around the presenter. Adding the
                // disposable to the presenter ties the request to the presenter's subscriptions.
                val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.login(requestBody), "RetrofitManager.service.\u2026chedulerUtils.ioToMain())")
                        .subscribe(NumberLoginConsumer(presenter), NumberLoginErrorConsumer(presenter), Functions.EMPTY_ACTION, Functions.emptyConsumer())
                presenter.addSubscription(disposable)
                KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value falls back to -1 both when there are no arguments and when the key is missing.
        target = arguments?.getInt("toTarget", -1) ?: -1
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onStop() {
        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_password))
        super.onStop()
    }

    override fun setLoadStatus(type: LoadStatus?) {
        super.setLoadStatus(type)
        // Posts a LoginDialogShowEvent with false and no text after the base class handles the
        // status. PhoneLoginFragment posts true with a message when it shows progress.
        val showEvent = LoginDialogShowEvent(false, null)
        EventBus.getDefault().post(showEvent)
    }

    fun refreshLoginState() {
        val rtvLogin = requireView().findViewById<RTextView>(R.id.rtv_login)
        // The phone must match RegexUtils' simple mobile pattern (11 digits starting with 1). For
        // example, a valid number with a 5-character password keeps the button disabled; a sixth
        // character enables it.
        rtvLogin.isEnabled = RegexUtils.isMobileSimple(requireView().findViewById<EditText>(R.id.edt_phone).text) && requireView().findViewById<EditText>(R.id.edt_password).text.length >= 6
    }

    fun restoreSavedPhone() {
        // Returns early when the view or the phone field does not exist yet.
        view?.findViewById<EditText>(R.id.edt_phone) ?: return
        KeyboardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.edt_phone))
        // A null result from MMKV is turned into an empty string below.
        var phoneSave: String? = MMKV.defaultMMKV().decodeString("LoginPhone", "")
        if (phoneSave == null) {
            phoneSave = ""
        }
        // An empty saved value leaves whatever the field already holds.
        if (phoneSave.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.edt_phone)?.setText(phoneSave)
            // Puts the cursor after the restored number.
            Selection.setSelection(requireView().findViewById<EditText>(R.id.edt_phone).text, requireView().findViewById<EditText>(R.id.edt_phone).text.toString().length)
        }
    }
}
