/*
 * A RecyclerView holder whose helpers look up a child view of the item by id on every call, cast
 * to the type each helper returns; nothing is cached.
 */
package com.sagessec.sages.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getView(id: Int): View = itemView.findViewById(id)

    fun getTextView(id: Int): TextView = itemView.findViewById(id)

    fun getImageView(id: Int): ImageView = itemView.findViewById(id)
}
