package wash.rocket.xor.draveren.ui.main.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.OrderCompleted
import wash.rocket.xor.draveren.util.Util

/**
 * Lists the user's completed orders, one row per order with the wash, its date, prices, bonuses
 * and whether it was estimated.
 */
class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    private val orderCompletedList = ArrayList<OrderCompleted>()
    /**
     * One listener at a time; setting it again replaces the old one.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun isEmpty() = orderCompletedList.isEmpty()

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces the shown orders with a copy of the given list.
     */
    fun setOrderCompletedList(orderCompletedList: List<OrderCompleted>) {
        this.orderCompletedList.clear()
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.orderCompletedList.addAll(orderCompletedList)
        // The whole list is redrawn; nothing is diffed.
        notifyDataSetChanged()
    }

    /**
     * Swaps in the changed order in place of the shown order with the same id, which must be in
     * the list (it is the order that was clicked).
     */
    fun updateOrder(orderCompleted: OrderCompleted) {
        // If no order has this id, indexOfFirst gives -1 and the write below throws
        // IndexOutOfBoundsException.
        val position = orderCompletedList.indexOfFirst { it.id == orderCompleted.id }
        orderCompletedList[position] = orderCompleted
        notifyItemChanged(position)
    }

    override fun getItemCount() = orderCompletedList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(orderCompletedList[position])
    }

    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
    ) {
        private val washNameTextView = itemView.findViewById<TextView>(R.id.washNameTextView)
        private val dateTextView = itemView.findViewById<TextView>(R.id.dateTextView)
        private val priceTextView = itemView.findViewById<TextView>(R.id.priceTextView)
        private val discountedPriceTextView = itemView.findViewById<TextView>(R.id.discountedPriceTextView)
        private val bonusesTextView = itemView.findViewById<TextView>(R.id.bonusesTextView)
        private val estimatedTextView = itemView.findViewById<TextView>(R.id.estimatedTextView)

        init {
            // The order is looked up at click time; a row clicked while it is being removed hands
            // on null.
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) then, and getOrNull(-1) gives null.
                onItemClickListener?.onItemClick(orderCompletedList.getOrNull(adapterPosition))
            }
        }

        fun bind(orderCompleted: OrderCompleted) {
            val context = itemView.context
            washNameTextView.text = orderCompleted.service_location_name
            // The wall-clock start at the wash, as the upcoming bookings show it.
            val date = orderCompleted.time_start?.let { Util.getDatenoUTC(it) }
            // With no start time, the date is left blank.
            dateTextView.text = if (date == null) "" else "${Util.dateToddMM(date)} ${Util.dateToHM(date)}"
            priceTextView.text = context.getString(R.string.history_item_price, orderCompleted.price)
            discountedPriceTextView.text = context.getString(R.string.history_item_discounted_price, orderCompleted.discounted_price)
            bonusesTextView.text = context.getString(R.string.history_item_bonuses, orderCompleted.added_bonuses)
            // estimated picks one of two fixed labels; the value itself is not shown.
            estimatedTextView.setText(if (orderCompleted.estimated) R.string.history_item_estimated else R.string.history_item_not_estimated)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(orderCompleted: OrderCompleted?)
    }
}
