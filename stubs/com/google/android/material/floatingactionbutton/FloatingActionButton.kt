// Stands in for Material Components' FloatingActionButton (not served).
package com.google.android.material.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** An AppCompatImageButton that layouts can inflate under the Material name. */
class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs)
