// Stands in for Material Components' SwitchMaterial (not served).
package com.google.android.material.switchmaterial

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** A SwitchCompat that layouts can inflate under the Material name. */
class SwitchMaterial @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs)
