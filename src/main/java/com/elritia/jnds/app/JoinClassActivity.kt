/*
 * Builds the form for joining a class: it loads the stored student profile into the fields, lets
 * the user pick a gender and a region and replace three photos, then submits the profile and
 * joins. Shared fields carry state between the steps. The three URL fields and the three
 * AddressBean fields are filled by the profile load, by uploads and by the address dialog. The
 * submit handler then reads them. onCreate sets the content view before initView and initIntent,
 * because both look up views by id.
 */
package com.elritia.jnds.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.AddressBean
import com.elritia.jnds.biz.ClassBiz
import com.elritia.jnds.dialog.SelectAddressDialog
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.utils.displayImage
import com.elritia.jnds.views.RatioImageView
import top.zibin.luban.Luban

class JoinClassActivity : BaseActivity(Global.mainColor) {

    /**
     * File paths for the three image slots. The profile load and onActivityResult both write them,
     * and submit sends an empty string for any that are still null.
     */
    private var mgzpUrl: String? = null
    private var sfzzmUrl: String? = null
    private var sfzfmUrl: String? = null

    /**
     * Read lazily from the "ID" extra through toString, so any extra type works. It is null when
     * the extra is absent.
     */
    private val classID by lazy {
        intent?.extras?.get("ID")?.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_class)
        initView()
        initIntent()
    }

    private fun initView() {
        // Each image view starts a picker with its own request code (11, 22 or 33).
        // onActivityResult uses that code to choose which view and which URL field receive the
        // uploaded file.
        findViewById<RatioImageView>(R.id.mgzpImg).setOnClickListener {
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE),
                11
            )
        }
        findViewById<RatioImageView>(R.id.sfzzmImg).setOnClickListener {
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE),
                22
            )
        }
        findViewById<RatioImageView>(R.id.sfzbmImg).setOnClickListener {
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE),
                33
            )
        }
        // Writes the chosen label into xbTxv. getOrNull guards against an index outside the
        // two-item array.
        findViewById<LinearLayout>(R.id.xbLay).setOnClickListener {
            val sexes = arrayOf("男", "女")
            val builder = AlertDialog.Builder(this)
            builder.setTitle("选择性别")
            builder.setItems(sexes) { _, which ->
                findViewById<TextView>(R.id.xbTxv).text = sexes.getOrNull(which)
            }
            val dialog = builder.create()
            dialog.show()
        }
        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            val nickName = findViewById<EditText>(R.id.xmEdt).text.toString().trim()

            val idCard = findViewById<EditText>(R.id.sfzhEdt).text.toString().trim()
            val userNation = findViewById<EditText>(R.id.mzEdt).text.toString().trim()
            val sexText = findViewById<TextView>(R.id.xbTxv).text.toString()
            // "女" maps to 1. Any other text, including an empty label, maps to 2. This matches the
            // userSex "1" check in initIntent.
            val sex = if (sexText == "女") 1 else 2
            val politicalAppearance = findViewById<EditText>(R.id.zzmmEdt).text.toString().trim()
            val locationRegistration = findViewById<EditText>(R.id.hjszdEdt).text.toString().trim()
            // Region ids and names come from whichever source last set the beans: the loaded
            // profile or the address dialog. Unset beans send empty strings.
            val province = v1Bean?.id ?: ""
            val city = v2Bean?.id ?: ""
            val district = v3Bean?.id ?: ""
            val provinceName = v1Bean?.name ?: ""
            val cityName = v2Bean?.name ?: ""
            val districtName = v3Bean?.name ?: ""

            val userAddress = findViewById<EditText>(R.id.xxdzEdt).text.toString().trim()
            val userPhone = findViewById<EditText>(R.id.lxdhEdt).text.toString().trim()
            val ercunPhotosUrl = mgzpUrl ?: ""
            val frontCardPosterUrl = sfzzmUrl ?: ""
            val backCardPosterUrl = sfzfmUrl ?: ""

            showProgress()
            // joinClass runs only when updateStudentInfo returns exactly true, and otherwise the
            // block yields null. The success callback finishes the screen, while the error
            // callback keeps it open and hides the progress.
            createObservable {
                val ok = ClassBiz.updateStudentInfo(
                    nickName, idCard, userNation,
                    sex, politicalAppearance, locationRegistration,
                    province, city, district,
                    provinceName, cityName, districtName,
                    userAddress, userPhone, ercunPhotosUrl,
                    "", frontCardPosterUrl, "", backCardPosterUrl, ""
                )
                if (ok == true) {
                    ClassBiz.joinClass(classID!!)
                } else null
            }.bind(this, {
                showToast("加入成功！")
                finish()
            }, {
                showToast("提交失败！")
                dismissProgress()
            })
        }
    }

    /**
     * Province, city and district selections, in that order. The profile load sets them, and the
     * address dialog replaces all three together.
     */
    private var v1Bean: AddressBean? = null
    private var v2Bean: AddressBean? = null
    private var v3Bean: AddressBean? = null

    private fun initIntent() {
        showProgress()
        // Prefills the fields from the stored profile. A load failure closes the screen, so the
        // form is never edited without this data.
        createObservable { ClassBiz.getStudentInfo() }.bind(this, {
            findViewById<EditText>(R.id.xmEdt).setText(it.nickName)
            findViewById<EditText>(R.id.sfzhEdt).setText(it.cardCode)
            // Only "1" shows "女". Any other value, null included, shows "男".
            findViewById<TextView>(R.id.xbTxv).text = if (it.userSex == "1") "女" else "男"
            findViewById<EditText>(R.id.mzEdt).setText(it.userNation)
            findViewById<EditText>(R.id.hjszdEdt).setText(it.locationRegistration)
            findViewById<EditText>(R.id.zzmmEdt).setText(it.politicalAppearance)
            // Joins the non-null names with commas. For example, a province and city with a null
            // district give "A,B".
            findViewById<TextView>(R.id.xjdzEdt).text = arrayOf(
                it.provinceName, it.cityName, it.districtName
            ).filterNotNull().joinToString(",")
            v1Bean = AddressBean().also { bean ->
                bean.id = it.province
                bean.name = it.provinceName
            }
            v2Bean = AddressBean().also { bean ->
                bean.id = it.city
                bean.name = it.cityName
            }
            v3Bean = AddressBean().also { bean ->
                bean.id = it.district
                bean.name = it.districtName
            }
            findViewById<EditText>(R.id.xxdzEdt).setText(it.userAddress)
            findViewById<EditText>(R.id.lxdhEdt).setText(it.userPhone)
            mgzpUrl = it.ercunPhotosUrl
            displayImage(it.ercunPhotosUrl, findViewById(R.id.mgzpImg))
            sfzzmUrl = it.frontCardPosterUrl
            displayImage(it.frontCardPosterUrl, findViewById(R.id.sfzzmImg))
            sfzfmUrl = it.backCardPosterUrl
            displayImage(it.backCardPosterUrl, findViewById(R.id.sfzbmImg))
            dismissProgress()
        }, {
            showToast("加载失败！")
            finish()
        })
        // The address row gets a click listener only after the city list loads. If that load
        // fails, this code sets no listener and shows only a toast.
        createObservable { ClassBiz.getCityList() }.bind(this, { result ->
            findViewById<LinearLayout>(R.id.xjdzLay).setOnClickListener {
                // The dialog hands back three beans, any of which may be null. The names of the
                // non-null ones are shown joined by commas.
                val dialog = SelectAddressDialog(this, result) { bean1, bean2, bean3 ->
                    v1Bean = bean1
                    v2Bean = bean2
                    v3Bean = bean3
                    findViewById<TextView>(R.id.xjdzEdt).text = arrayOf(
                        bean1?.name, bean2?.name, bean3?.name
                    ).filterNotNull().joinToString(",")
                }
                dialog.show()
            }
        }, {
            showToast("城市数据加载失败！")
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picks that are not RESULT_OK are ignored. A null path from UriHelp also skips the
        // upload.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        UriHelp.getPathFromIntent(this, data)?.also { path ->
            showProgress()
            createObservable {
                // Luban compresses the picked image inside the observable. The compressed file is
                // then uploaded, with its progress percentage written to the log.
                val outfile = Luban.with(this).get(path)
                FileUploadBiz.upload(outfile) {
                    Log(this, "进度：$it %")
                }
            }.bind(this, {
                // A request code other than 11, 22 or 33 still uploads the file but updates no
                // slot. The progress is dismissed either way.
                when (requestCode) {
                    11 -> {
                        displayImage(it.filePath, findViewById(R.id.mgzpImg))
                        mgzpUrl = it.filePath
                    }
                    22 -> {
                        displayImage(it.filePath, findViewById(R.id.sfzzmImg))
                        sfzzmUrl = it.filePath
                    }
                    33 -> {
                        displayImage(it.filePath, findViewById(R.id.sfzbmImg))
                        sfzfmUrl = it.filePath
                    }
                }
                dismissProgress()
            }, {
                showToast("上传失败！")
                dismissProgress()
            })
        }
    }

}
