/*
 * Builds the consent dialog that shows the HTML privacy text and records the user's answer. The
 * accept button sets GlobalSetting.policy_enable to true and stores 1 under "POLICY_ENABLE"
 * through Prefiles. The decline button sets it to false and stores -1. Both buttons then dismiss
 * the dialog.
 */
package com.velvilio.emulscanner.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velvilio.emulscanner.GlobalSetting
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.utils.Prefiles

class PolicyDialogFragment : DialogFragment() {
    /**
     * The HTML uses only <b> and <br> tags, so the paragraph layout comes from explicit line
     * breaks rendered by Html.fromHtml.
     */
    private val privacytext = """<b>隐私政策</b><br>　我们的隐私政策已于2023年5月20日更新，并于2023年5月20日生效。<br>　Emulstick扫码本尊重并保护所有用户的隐私。<br>　Emulstick扫码本是由示例软件有限公司为您提供的实用工具应用，部分应用功能需配合外设仿真设备实现。<br><br><b>隐私及信息安全</b><br>　收集个人信息的目的在于向您提供产品和/或服务，并且保证我们遵守适用的相关法律、法规及其他规范性文件。您有权自行选择是否提供该信息，但多数情况下，如果您不提供，我们可能无法向您提供相应的服务，也无法回应您遇到的问题。这些功能包括为实现正常使用所需的功能。<br>　为了给您提供最适配的应用功能效果，我们可能会收集您的设备型号（model）、系统版本信息（os）、屏幕尺寸和分辨率（resolution）、语言设置（la）、国家设置（co）或地区设置（lo）、设备地址（MAC）、定位信息、传感器数据。我们也会为了不断改进和优化上述的功能来使用您的上述个人信息。<br>　本应用软件没有自动化决策功能，未提供‘推送&个性化推荐’内容，不会依据您的个人信息提供任何额外的服务信息展示。<br>　本应用软件所收集、使用或存储的个人信息，只存在于您的设备上，不会进行数据共享或披露。<br>　本应用软件在静默状态下或在后台运行时，不会收集、使用、存储、共享或披露任何个人信息。<br>　本应用软件不需要注册。与本应用一起工作的服务(若有)，不会收集、使用、存储、共享或披露任何个人信息。<br>　为保障产品和服务的稳定运行或实现相关功能，您的个人信息可能会在各服务提供方之间共享，我们将根据法律法规要求并参照行业最佳实践，不断完善和提升对您个人信息的安全保障水平。我们严格遵循隐私权政策的约定，一旦涉及共享您的个人敏感信息或新增共享方，我们将再次征求您的授权同意。具体共享情况说明如下：<br>　本应用使用的第三方SDK，包括但不限于：AndroidSupportLibrary、AndroidX、JetBrainsJavaAnnotations、kotlin、kotlinX、Huawei-Hms等。涉及个人信息相关权限，但不会向第三方提供信息和数据共享。 <br><br><b>应用权限</b><br>　定位权限: 部分安卓版本手机扫描蓝牙外设时需要该权限，否则无法搜索到蓝牙文本传送适配器。<br>　蓝牙权限: 连接蓝牙外设仿真设备需要使用该权限。<br>　发现并连接附近的设备权限: 连接蓝牙外设仿真设备需要使用该权限。<br>　拍照权限，用于提供扫描条码和二维码服务。<br>　存储权限，用于导出扫码数据到文件。<br><br><b>报告违反或获取更多信息</b><br>　如果您希望报告任何违反本政策的情况或需要获取更多关于本应用的信息，请发送邮件到support@vendor.example<br><br>示例软件有限公司<br>2023年5月"""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the dialog needs a host activity, so a detached fragment throws
        // IllegalStateException instead of returning a dialog.
        return activity?.let {
            val inflater = requireActivity().layoutInflater
            // A null parent is passed because the AlertDialog supplies the container once setView
            // attaches this view.
            val view: View = inflater.inflate(R.layout.fragment_policy, null)
            view.findViewById<TextView>(R.id.tvPrivacy).text =
                Html.fromHtml(privacytext, Html.FROM_HTML_MODE_COMPACT)
            view.findViewById<Button>(R.id.btPolicyYes).setOnClickListener {
                GlobalSetting.policy_enable = true
                // Storing 1 for accept and -1 for decline keeps the two answers distinct from each
                // other in the saved settings.
                Prefiles.putInt("POLICY_ENABLE", 1)
                dialog?.dismiss()
            }
            view.findViewById<Button>(R.id.btPolicyNo).setOnClickListener {
                GlobalSetting.policy_enable = false
                Prefiles.putInt("POLICY_ENABLE", -1)
                dialog?.dismiss()
            }
            // The view is attached through setView, so the buttons' listeners above govern
            // dismissal rather than standard dialog buttons.
            AlertDialog.Builder(it, R.style.CustomAlertDialog)
                .setView(view).create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

}
