package com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvovik.dorvovik.R
import imagepicker.PickImageContract
import listeners.PageResultObserver

class SelectImageGalleryPage : AppCompatActivity(){
    companion object {
        const val NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        // The picker launches straight away and PageResultObserver handles the result; this page
        // sets no content view.
        val intent = registerForActivityResult(PickImageContract(), PageResultObserver(this))
        intent.launch(true, null)
    }


}
