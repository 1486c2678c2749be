/*
 * Subclass of BaseLoginRequiredActivity that applies the LightTheme2020 style after the parent's
 * onCreate runs.
 */
package com.dorvovik.dorvovik.base

import android.os.Bundle
import com.dorvovik.dorvovik.R

abstract class BaseMainActivity: BaseLoginRequiredActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
    }

}
