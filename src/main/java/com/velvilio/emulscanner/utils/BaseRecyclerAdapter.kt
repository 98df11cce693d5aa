/*
 * A generic RecyclerView adapter that keeps its items in one list and leaves the item layout and
 * the binding to subclasses through getItemLayoutId and bindData. Click listeners are attached to
 * each holder when it is created. Every mutation method changes mData first and then sends the
 * matching RecyclerView notification.
 */
package com.velvilio.emulscanner.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sagessec.sages.base.RecyclerViewHolder

abstract class BaseRecyclerAdapter<T>(private val context: Context, list: MutableList<T>?) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * A null list becomes a new empty ArrayList. A non-null list is kept by reference, so if the
     * caller later changes it, the adapter contents change without any notification.
     */
    private val mData: MutableList<T> = list ?: ArrayList()
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: OnItemClickListener? = null
    private var mLongClickListener: OnItemLongClickListener? = null

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun bindData(holder: RecyclerViewHolder, position: Int, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // create a new view
        val holder = RecyclerViewHolder(
            context, mInflater.inflate(
                getItemLayoutId(viewType), parent, false
            )
        )
        // The listener is read when the holder is created, so holders made before
        // setOnItemClickListener is called never get a click handler.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener {
                // layoutPosition is read at click time, so the position passed on reflects earlier
                // inserts and removals rather than where the holder started.
                mClickListener!!.onItemClick(
                    holder.itemView, holder.layoutPosition
                )
            }
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                mLongClickListener!!.onItemLongClick(
                    holder.itemView, holder.layoutPosition
                )
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                true
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, position, mData[position])
    }

    fun getItem(pos: Int): T {
        return mData[pos]
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    open fun setData(list: List<T>?) {
        // Copied before the clear, since list may be mData itself.
        val items = list?.toList()
        mData.clear()
        items?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Removes the item and animates just that row; an index outside 0 until size throws
     * IndexOutOfBoundsException. remove does the same but is open for subclasses.
     */
    fun delete(pos: Int) {
        mData.removeAt(pos)
        notifyItemRemoved(pos)
    }

    open fun remove(pos: Int) {
        mData.removeAt(pos)
        notifyItemRemoved(pos)
    }

    fun add(pos: Int, item: T) {
        mData.add(pos, item)
        notifyItemInserted(pos)
    }

    /**
     * Prepend and append refresh the whole list rather than notifying a range, so row animations
     * are lost.
     */
    open fun prepend(items: List<T>) {
        mData.addAll(0, items)
        notifyDataSetChanged()
    }

    open fun append(items: List<T>) {
        mData.addAll(items)
        notifyDataSetChanged()
    }

    //////////////////////////监听部分///////////////////////////
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        mLongClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(itemView: View, pos: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(itemView: View, pos: Int)
    }
}
