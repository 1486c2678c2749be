/*
 * Collects the details for scheduling a live stream: date, start time, hashtag and thumbnail.
 * onCreate wires each field to a picker rather than typed input. The date field shares one
 * Calendar between its click listener and a DateSetListener that writes "MM/dd/yyyy" text back.
 * The time field opens a TimePickerDialog built once. The hashtag and thumbnail fields hand this
 * activity to their listeners, and the chosen item or file comes back through the two callback
 * overrides, which fill the fields.
 */
package com.dorvovik.dorvovik.bolo_new.ui.upcomingLive.scheduleList

import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import clicks.MultiActionClickListener
import datepicker.DatePickerClickListener
import model.HashtagItem
import options.OptionsDialog
import picker.PickerDialog
import schedule.AddThumbnailClickListener
import schedule.BackNavigationListener
import schedule.DateSetListener
import schedule.TimeSetListener
import java.io.File
import java.util.Calendar

class CreateScheduleLive : BaseActivity(), OptionsDialog.Callback, PickerDialog.Callback {
    private lateinit var dateInput: EditText
    private lateinit var hashtagsInput: TextView
    private lateinit var thumbnailInput: TextView
    private lateinit var timeInput: EditText
    private lateinit var thumbnailPicture: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppBaseTheme)
        setContentView(R.layout.schedulelivestream)
        // The heading text is set here in code, so it replaces whatever the shared layout shows in
        // that view.
        findViewById<TextView>(R.id.tv_heading_edit_prof).setText("Schedule Live Stream")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackNavigationListener(this))
        dateInput = findViewById(R.id.DateScheduledInput)
        timeInput = findViewById(R.id.StartTimeInput)
        hashtagsInput = findViewById(R.id.HashtagsInput)
        thumbnailInput = findViewById(R.id.AddThumbnailInput)
        thumbnailPicture = findViewById(R.id.AddThumbnailPicture)
        // The date field opens a picker instead of the keyboard
        dateInput.isFocusableInTouchMode = false
        dateInput.isClickable = true
        dateInput.isFocusable = false

        // The same Calendar instance goes to both the DateSetListener and the
        // DatePickerClickListener, so they work on one date object.
        val myCalendar = Calendar.getInstance()
        val date = DateSetListener(
            myCalendar,
            "MM/dd/yyyy",
            dateInput
        )
        dateInput.setOnClickListener(
            DatePickerClickListener(
                this,
                date,
                myCalendar,
                null
            )
        )

        // The dialog's starting hour and minute are read only once, here in onCreate, and the last
        // argument (false) puts the picker in 12-hour mode.
        val mcurrentTime = Calendar.getInstance()
        val hour: Int = mcurrentTime.get(Calendar.HOUR_OF_DAY)
        val minute: Int = mcurrentTime.get(Calendar.MINUTE)
        val mTimePicker =
            TimePickerDialog(
                timeInput.context,
                TimePickerDialog.THEME_HOLO_LIGHT,
                TimeSetListener(timeInput),
                hour,
                minute,
                false
            )
        timeInput.setOnClickListener(MultiActionClickListener(mTimePicker))

        // This activity is passed as the target, so the selection arrives back in onItemSelected
        // below.
        hashtagsInput.setOnClickListener(MultiActionClickListener(this))
        thumbnailInput.setOnClickListener(AddThumbnailClickListener(this))
    }

    /**
     * Left empty; this screen does all of its setup in onCreate.
     */
    override fun initContent() {}
    override fun onLocationResult(nameString: String?, l: Location?) {}

    /**
     * Only the item's name is kept and shown; the rest of the HashtagItem is not stored.
     */
    override fun onItemSelected(adItem: HashtagItem) {
        hashtagsInput.text = adItem.name
    }

    /**
     * The path text is shown even if decoding fails; a file that cannot be decoded leaves bitmap
     * null, and setImageBitmap(null) clears the preview.
     */
    override fun onFileSelected(file: File?, path: String?) {
        val bitmap: Bitmap? = BitmapFactory.decodeFile(file?.absolutePath)
        thumbnailInput.text = path
        thumbnailPicture.setImageBitmap(bitmap)
    }

    companion object {
        private const val DEFAULT_VALUE2 = 0
    }
}
