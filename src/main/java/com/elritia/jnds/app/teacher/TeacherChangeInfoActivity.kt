/*
 * Loads a teacher's profile and lets the user edit and resubmit it. Area data and profile details
 * are fetched together in a background block, and the results fill the form. Text view tags hold
 * the current choice for unit, city and district, and saving reads them back. Choices of unit,
 * work type and certificate image come back through onActivityResult, keyed by request code.
 * lastView records which certificate view is waiting for an uploaded image.
 */
package com.elritia.jnds.app.teacher

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.isEmail
import com.elritia.jnds.base.isPhone
import com.elritia.jnds.beans.AreaBean
import com.elritia.jnds.beans.AreaChildrenBean
import com.elritia.jnds.beans.CertificateBean
import com.elritia.jnds.beans.OriganBean
import com.elritia.jnds.beans.TeacherInfo
import com.elritia.jnds.beans.WorkType2Bean
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.TeacherGzView
import com.elritia.jnds.views.TeacherZgzsView
import kotlinx.android.synthetic.main.activity_teacher_change_info.*
import java.io.File

class TeacherChangeInfoActivity : BaseActivity() {

	/**
	 * Assigned once the details load succeeds. Saving reads only its cardNo, and sends an empty
	 * string if loading has not finished.
	 */
	var detailBean: TeacherInfo? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_teacher_change_info)
		initView()
		initIntent()
	}

	private fun initView() {
		cancelBtn.setOnClickListener { finish() }
		saveBtn.setOnClickListener {
			// All certificate rows must pass checkInput before any other field is validated, so
			// one incomplete certificate blocks the save.
			val zgzsList = (0 until zgzsContainerLay.childCount).mapNotNull { zgzsContainerLay.getChildAt(it) }.filterIsInstance<TeacherZgzsView>()
			if (zgzsList.any { !it.checkInput() }) {
				showToast("请完善资格证书信息！")
				return@setOnClickListener
			}
			val gzList = (0 until gzContainerLay.childCount).mapNotNull { gzContainerLay.getChildAt(it) }.filterIsInstance<TeacherGzView>()
			val phone = sjhmEdt.text.toString().trim()
			// Tags hold the selection: the unit code as a String, the city as an AreaBean and the
			// district as an AreaChildrenBean. A null tag means nothing is chosen.
			val dwCode = dwTxv.tag as String?
			val dwName = dwTxv.text.toString().trim()
			val cityCode = (cityTxv.tag as AreaBean?)?.bizCode
			val areaCode = (areaTxv.tag as AreaChildrenBean?)?.bizCode
			val email = emailEdt.text.toString().trim()
			val userName = yhmEdt.text.toString().trim()
			val cardNo = detailBean?.cardNo ?: ""
			var errorText = ""
			val gzidList = gzList.map { it.gzid }
			val mapList = zgzsList.map { it.map }
			when {
				userName.isEmpty() -> errorText = "请输入用户名！"
				dwCode == null -> errorText = "请选择所属单位！"
				cityCode == null -> errorText = "请选择所属市/州！"
				areaCode == null -> errorText = "请选择所属区/县！"
				// The phone number is optional. An empty value passes, and a non-empty value must
				// satisfy isPhone.
				phone.isNotEmpty() && !phone.isPhone() -> errorText = "请填写正确的手机号！"
				// the e-mail address is required, unlike the phone number
				email.isEmpty() || !email.isEmail() -> errorText = "请填写正确的邮箱！"
			}
			if (errorText.isNotEmpty()) {
				showToast(errorText)
			} else {
				showProgress()
				createObservable {
					// dwCode, cityCode and areaCode are non-null here, because otherwise the when
					// above would have set errorText, so toString yields the real codes.
					TeacherBiz.updateTeacherInfo(userName, dwName, dwCode.toString(), cardNo, cityCode.toString(), areaCode.toString(), phone, email, gzidList, mapList)
				}.bind(this, {
					// The boolean result decides between closing the screen and showing a failure.
					// The progress indicator is dismissed in both branches.
					if (it) {
						showToast("修改成功")
						finish()
					} else {
						showToast("修改失败")
					}
					dismissProgress()
				}, {
					showToast("修改失败")
					dismissProgress()
				})
			}
		}
	}

	/**
	 * On every touch-down, whichever of the three editable fields has focus loses it and hides the
	 * keyboard. The event is still passed to super, so the touched view receives it.
	 */
	override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
		if (ev != null) {
			when (ev.action) {
				MotionEvent.ACTION_DOWN -> {
					if (yhmEdt.hasFocus()) {
						yhmEdt.clearFocus()
						hideSoftKeyboard(yhmEdt)
					}
					if (sjhmEdt.hasFocus()) {
						sjhmEdt.clearFocus()
						hideSoftKeyboard(sjhmEdt)
					}
					if (emailEdt.hasFocus()) {
						emailEdt.clearFocus()
						hideSoftKeyboard(emailEdt)
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev)
	}

	/**
	 * One background block loads the areas and the details. It picks the city whose bizCode equals
	 * sysUser.city, then the district among that city's children that matches sysUser.district.
	 * areaList is captured by the city listener below, which reports no data until the block
	 * assigns it.
	 */
	private fun initIntent() {
		showProgress()
		var areaList: List<AreaBean>? = null
		var selectCity: AreaBean? = null
		var selectArea: AreaChildrenBean? = null
		createObservable {
			areaList = TeacherBiz.getAreaList()
			val bean = TeacherBiz.teacherDetails()
			if (bean != null) {
				selectCity = areaList?.firstOrNull { a -> a.bizCode == bean.sysUser?.city }
				selectArea = selectCity?.children?.firstOrNull { a ->
					a.bizCode == bean.sysUser?.district
				}
			}
			bean
		}.bind(this, {
			detailBean = it
			yhmEdt.setText(it.sysUser?.userName)
			zsxmEdt.text = it.realName
			sfzhEdt.text = it.cardNo
			sjhmEdt.setText(it.userPhone)
			emailEdt.setText(it.userEmail)
			jslxTxv.text = when (it.userType) {
				0 -> "任课教师"
				1 -> "班主任"
				else -> "其他"
			}
			dwTxv.text = it.subordinateUnits
			// The unit tag comes from createUserCode, and saving later sends it as the unit code.
			dwTxv.tag = it.createUserCode
			// The city is reset before the resolved one is applied, so an unmatched city leaves no
			// selection and saving stops at the city check.
			cityTxv.text = null
			cityTxv.tag = null
			selectCity?.apply {
				cityTxv.text = areaName
				cityTxv.tag = this
			}
			selectArea?.apply {
				areaTxv.text = areaName
				areaTxv.tag = this
			}
			initCertificate(it.userType, it.sysTeacherCertificateList)
			gzContainerLay.removeAllViews()
			// For userType 1 the work section is hidden. Its container was just cleared, so saving
			// sends an empty gzid list.
			if (it.userType == 1) {
				gzLay.visibility = View.GONE
			} else {
				gzLay.visibility = View.VISIBLE
				it.sysOfficeWorkVos?.forEach { bean ->
					TeacherGzView(this).apply {
						addViewToContent(gzContainerLay, this)
						setData(bean)
						onDelete {
							checkEmptyStatus()
						}
					}
				}
			}
			checkEmptyStatus()
			dismissProgress()
		}, {
			showToast("获取数据失败！")
			// If the details fail to load, the screen closes instead of showing an empty form.
			finish()
		})

		cityLay.setOnClickListener {
			if (areaList == null) {
				showToast("暂无城市数据")
				return@setOnClickListener
			}
			val builder = AlertDialog.Builder(this)
			builder.setTitle("请选择区域")
			// The district is cleared before the city changes, because a district is only valid
			// among the selected city's children.
			builder.setItems(areaList?.map { it.areaName }?.toTypedArray()) { _, which ->
				areaTxv.text = null
				areaTxv.tag = null
				areaList?.getOrNull(which)?.apply {
					cityTxv.text = areaName
					cityTxv.tag = this
				}
			}
			builder.create().show()
		}
		areaLay.setOnClickListener {
			// Districts come from the city currently held in the tag. If there is no city or it
			// has no children, the dialog does not open.
			val city = cityTxv.tag as AreaBean?
			val children = city?.children
			if (children == null) {
				showToast("请选择正确的城市")
				return@setOnClickListener
			}
			val builder = AlertDialog.Builder(this)
			builder.setTitle("请选择区域")
			builder.setItems(children.map { it.areaName }.toTypedArray()) { _, which ->
				children.getOrNull(which)?.apply {
					areaTxv.text = areaName
					areaTxv.tag = this
				}
			}
			builder.create().show()
		}

		dwLay.setOnClickListener {
			// The chosen unit comes back with request code 34.
			startActivityForResult(Intent(this, OrganSelectActivity::class.java), 34)
		}

		gzAddBtn.setOnClickListener {
			startActivityForResult(Intent(this, WorkTypeSelectActivity::class.java), 51)
		}
	}

	/**
	 * Rebuilds the certificate rows. For userType 0, the teacher and vocational certificates are
	 * locked, and an empty locked row is added for each one that is missing. Every row's image
	 * click stores the row in lastView before opening the gallery picker.
	 */
	fun initCertificate(userType: Int, certList: List<CertificateBean>?) {
		addZsBtn.setOnClickListener {
			TeacherZgzsView(this).apply {
				// Rows added by the user go to the top, while loaded rows are appended in list
				// order.
				addViewToContent(zgzsContainerLay, this, 0)
				onDelete {
					checkEmptyStatus()
				}
				setImgClick { view ->
					lastView = view
					this@TeacherChangeInfoActivity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 68)
				}
			}
			checkEmptyStatus()
		}
		zgzsContainerLay.removeAllViews()

		// firstOrNull locks only the first match. If two certificates share the
		// teacher-certificate name, the second one stays deletable.
		val teacherCert = certList?.firstOrNull { bean ->
			bean.certificateName == "教师资格证"
		}
		val vocationalCert = certList?.firstOrNull { bean ->
			bean.certificateName == "职业资格证"
		}
		if (certList != null && certList.isNotEmpty()) {
			certList.forEach { bean ->
				TeacherZgzsView(this).apply {
					addViewToContent(zgzsContainerLay, this)
					setData(bean)
					setIsNotDeleteable(userType == 0 && (bean == teacherCert || bean == vocationalCert))
					onDelete {
						checkEmptyStatus()
					}
					setImgClick { view ->
						lastView = view
						this@TeacherChangeInfoActivity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 68)
					}
				}
			}
		}
		if (userType == 0) {
			if (teacherCert == null) {
				TeacherZgzsView(this).apply {
					addViewToContent(zgzsContainerLay, this)
					setData(CertificateBean().apply {
						certificateName = "教师资格证"
					})
					setIsNotDeleteable(true)
					setImgClick { view ->
						lastView = view
						this@TeacherChangeInfoActivity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 68)
					}
				}
			}

			if (vocationalCert == null) {
				TeacherZgzsView(this).apply {
					addViewToContent(zgzsContainerLay, this)
					setData(CertificateBean().apply {
						certificateName = "职业资格证"
					})
					setIsNotDeleteable(true)
					setImgClick { view ->
						lastView = view
						this@TeacherChangeInfoActivity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 68)
					}
				}
			}
		}
	}

	/**
	 * Overwritten on each image click and read when an upload succeeds, so the image lands on the
	 * row clicked most recently.
	 */
	var lastView: TeacherZgzsView? = null

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled result returns before the empty-state refresh at the end.
		if (resultCode != Activity.RESULT_OK) return
		// 34: unit selected, 51: work type selected, 68: certificate image picked
		when (requestCode) {
			34 -> {
				// A result without the expected extra is ignored.
				val bean = data?.getSerializableExtra("OriganBean") as OriganBean? ?: return
				dwTxv.text = bean.orgName
				dwTxv.tag = bean.bizCode
			}
			51 -> {
				val bean = data?.getSerializableExtra("WorkType2Bean") as WorkType2Bean? ?: return
				TeacherGzView(this).apply {
					addViewToContent(gzContainerLay, this, 0)
					setData(bean)
					onDelete {
						checkEmptyStatus()
					}
				}
			}
			68 -> {
				// If no file path can be resolved, nothing is uploaded.
				val path = UriHelp.getPathFromIntent(this, data) ?: return
				showProgress()
				createObservable {
					FileUploadBiz.upload(File(path), {
						Log("进度：$it %")
					})
				}.bind(this, {
					// The uploaded file's server path replaces the image in the waiting
					// certificate row.
					lastView?.setNewImg(it.filePath)
					dismissProgress()
				}, {
					showToast("上传失败！")
					dismissProgress()
				})
			}
		}
		// Refreshes the empty labels, for example after a work row was added above.
		checkEmptyStatus()
	}

	/**
	 * Each empty label is shown only while its container has no child views.
	 */
	fun checkEmptyStatus() {
		if (zgzsContainerLay.childCount <= 0) {
			zgzsEmpty.visibility = View.VISIBLE
		} else {
			zgzsEmpty.visibility = View.GONE
		}
		if (gzContainerLay.childCount <= 0) {
			gzEmpty.visibility = View.VISIBLE
		} else {
			gzEmpty.visibility = View.GONE
		}
	}

	/**
	 * Appends the view when index is null, otherwise inserts it at that position. It then applies
	 * the shared card styling.
	 */
	fun addViewToContent(lay: LinearLayout, view: View, index: Int? = null) {
		if (index != null) {
			lay.addView(view,index, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
		} else {
			lay.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		}
		view.setBackgroundResource(R.drawable.bg_item_round)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Elevation is only set on Lollipop and later. Older devices show only the rounded
			// background.
			view.elevation = 1.dp2px().toFloat()
		}
		(view.layoutParams as LinearLayout.LayoutParams?)?.apply {
			leftMargin = 10.dp2px()
			rightMargin = 10.dp2px()
			topMargin = 5.dp2px()
			bottomMargin = 5.dp2px()
		}
	}
}
