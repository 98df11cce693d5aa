/*
 * Shows the favorites held in AppDataBaseManager.favList in a vertical list, with an empty-state
 * image when the list has no entries, and opens a FavoriteFragment for the tapped entry.
 * onCreateView builds the adapter directly over that shared list and clears
 * AppDataBaseManager.favListChange. onResume later reads the same flag to decide whether to redraw
 * the rows and the empty image. The inner adapter fills each item_barcode_cell row from a bcFav,
 * hiding the select and date views and showing a cached picture when one exists.
 */
package com.velvilio.emulscanner.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvilio.emulscanner.R
import com.velvilio.emulscanner.database.AppDataBaseManager
import com.velvilio.emulscanner.database.bcFav
import com.velvilio.emulscanner.utils.BaseRecyclerAdapter
import com.sagessec.sages.base.RecyclerViewHolder

class FavListFragment : Fragment() {
    private lateinit var layout: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var ivEmpty: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layout = inflater.inflate(R.layout.fragment_list, container, false)
        ivEmpty = layout.findViewById(R.id.ivEmpty)
        recyclerView = layout.findViewById(R.id.rvList)

        // The adapter built below reads the current list, so clearing the flag here keeps a change
        // made before the view existed from triggering a second refresh in onResume.
        AppDataBaseManager.favListChange = false
        if (AppDataBaseManager.favList.isEmpty()) ivEmpty.visibility = View.VISIBLE
        else ivEmpty.visibility = View.GONE

        // The adapter wraps the shared favList itself rather than a copy, which is what lets
        // onResume refresh with notifyDataSetChanged alone.
        val adapter = FavoriteAdapter(requireContext(), AppDataBaseManager.favList)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, pos: Int) {
                val fragment = FavoriteFragment()
                // pos indexes straight into favList, so it stays correct only while the adapter
                // shows that same list in the same order.
                fragment.favoriteCell = AppDataBaseManager.favList[pos]
                // Adding to the back stack lets Back return to this list, after which onResume
                // runs and picks up any flagged change.
                activity!!.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit()
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The ?. lets this run on a fragment_list layout that has no groupActionBar.
        layout.findViewById<ViewGroup>(R.id.groupActionBar)?.visibility = View.GONE

        return layout
    }

    override fun onResume() {
        super.onResume()

        // The flag is reset before notifying, so one change is handled once per resume.
        if (AppDataBaseManager.favListChange) {
            AppDataBaseManager.favListChange = false
            recyclerView.adapter?.notifyDataSetChanged()
            if (AppDataBaseManager.favList.isEmpty()) ivEmpty.visibility = View.VISIBLE
            else ivEmpty.visibility = View.GONE
        }
    }

    inner class FavoriteAdapter(context: Context, list: ArrayList<bcFav>) :
        BaseRecyclerAdapter<bcFav>(context, list) {

        override fun getItemLayoutId(viewType: Int): Int = R.layout.item_barcode_cell

        @SuppressLint("SetTextI18n")
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: bcFav) {
            val ivType = holder.getImageView(R.id.ivType)
            val ivPicture = holder.getImageView(R.id.ivPicture)
            holder.getImageView(R.id.ivSelect).visibility = View.GONE

            val tvName = holder.getTextView(R.id.tvName)
            val tvContent = holder.getTextView(R.id.tvText)
            val tvScene = holder.getTextView(R.id.tvScene)
            holder.getTextView(R.id.tvDate).visibility = View.GONE

            // A null or blank name falls back to the type name taken from the code data.
            if (item.name.isNullOrBlank()) tvName.text =
                item.codeData.typeName(requireActivity(), false)
            else tvName.text = item.name

            // When suf is true, four asterisks are appended, so text "123" shows as "123****".
            tvContent.text = if (item.suf) "${item.codeData.text}****" else item.codeData.text
            ivType.setImageResource(item.codeData.typeImageRes())
            tvScene.text = item.codeData.sceneStr()

            // A picture is shown only when file is non-blank and imageMaps holds a bitmap under
            // item.id. Visibility is set on every path because RecyclerView reuses holders and
            // would otherwise keep a previous row's state.
            if (item.file.isNullOrBlank()) ivPicture.visibility = View.GONE
            else {
                val bitmap = AppDataBaseManager.imageMaps.get(item.id)
                if (bitmap == null) ivPicture.visibility = View.GONE
                else {
                    ivPicture.setImageBitmap(bitmap)
                    ivPicture.visibility = View.VISIBLE
                }
            }
        }
    }
}
