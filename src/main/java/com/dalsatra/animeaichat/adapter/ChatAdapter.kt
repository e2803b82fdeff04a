/*
 * Shows a chat in a RecyclerView with two row kinds: a character header with a large avatar and
 * name, and message rows. getItemViewType picks the row kind from each ChatMessage's viewtype,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. Message rows
 * are styled by role: assistant messages sit on the left with the small avatar, and all others sit
 * on the right without it. The list is only read by index and size, so each bind shows whatever
 * the list holds at that moment.
 */
package com.dalsatra.animeaichat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalsatra.animeaichat.Constants
import com.dalsatra.animeaichat.R
import com.dalsatra.animeaichat.model.ChatMessage

class ChatAdapter(
    private val chatMessages: List<ChatMessage>,
    private val charName: String,
    private val charAvaLargeResId: Int,
    private val charAvaSmallResId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_MESSAGE = 0
        const val TYPE_CHARACTER = 1
    }

    /**
     * Maps viewtype 0 to a message row and 1 to a character row. Any other value throws, so every
     * item must carry one of these two values.
     */
    override fun getItemViewType(position: Int): Int {
        val chatMessage = chatMessages[position]
        return when (chatMessage.viewtype) {
            0 -> TYPE_MESSAGE
            1 -> TYPE_CHARACTER
            else -> throw IllegalArgumentException("Invalid role")
        }
    }

    /**
     * viewType is a value returned by getItemViewType, so the else branch is reached only if the
     * two methods stop matching.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MESSAGE -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.chat_message_item, parent, false)
                MessageViewHolder(itemView)
            }
            TYPE_CHARACTER -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.chat_character_item, parent, false)
                CharacterViewHolder(itemView)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The character row ignores the message and uses only the constructor's avatar and name. A
     * message row reads the message's text and role.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatMessage = chatMessages[position]

        when (holder) {
            is CharacterViewHolder -> {
                holder.ivAvatar.setImageResource(charAvaLargeResId)
                holder.tvName.text = charName
            }
            is MessageViewHolder-> {
                holder.messageAva.setImageResource(charAvaSmallResId)
                holder.messageTextView.text = chatMessage.message

                // Both branches set the background, text colour, bias and avatar visibility
                // because holders are recycled. Without this, a row last bound to an assistant
                // message would keep its left alignment and avatar when reused for a user message.
                // Any role other than ROLE_ASSISTANT gets the user style.
                if (chatMessage.role == Constants.ROLE_ASSISTANT) {
                    holder.messageTextView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.chat_assistant_background)
                    holder.messageTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.chat_text_color_assistant))
                    // horizontalBias 0.0 pushes the bubble to the start of its constraints and 1.0
                    // pushes it to the end. The params are assigned back so the view picks up the
                    // change.
                    val layoutParams = holder.messageTextView.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.horizontalBias = 0.0f
                    holder.messageTextView.layoutParams = layoutParams
                    holder.messageAva.visibility = View.VISIBLE
                } else {
                    holder.messageTextView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.chat_user_background)
                    holder.messageTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.chat_text_color_user))
                    val layoutParams = holder.messageTextView.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.horizontalBias = 1.0f
                    holder.messageTextView.layoutParams = layoutParams
                    holder.messageAva.visibility = View.GONE
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return chatMessages.size
    }

    /**
     * Looks up the bubble text and small avatar once for each inflated row, so rebinding a
     * recycled row does no view lookups.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        val messageAva: ImageView = itemView.findViewById(R.id.ivAva)
    }

    inner class CharacterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivCharacterAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvCharacterName)
    }
}
