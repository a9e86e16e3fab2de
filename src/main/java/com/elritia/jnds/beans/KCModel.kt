/*
 * ViewModel holding one KC_DetailBean, which must be assigned before any read.
 */
package com.elritia.jnds.beans

import androidx.lifecycle.ViewModel

class KCModel : ViewModel() {
    lateinit var detailBean: KC_DetailBean

}
