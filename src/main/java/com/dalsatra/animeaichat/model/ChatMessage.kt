/*
 * Represents a chat message with a role, text and type code, and turns it into an Android Parcel
 * and back. writeToParcel and Creator.createFromParcel must read and write the fields in the same
 * order and with the same types.
 */
package com.dalsatra.animeaichat.model

import android.os.Parcel
import android.os.Parcelable

data class ChatMessage(
    val id: String = "",
    val viewtype: Int = 0,
    val role: String,
    val message: String,
    var messageType: Int = TYPE_SUCCESS
) : Parcelable {

    companion object {
        /**
         * Codes stored in messageType; a message defaults to TYPE_SUCCESS unless another code is
         * given.
         */
        val TYPE_SUCCESS = 0
        val TYPE_ERROR = 1
        val TYPE_PREDEFINED = 2

        @JvmField
        val CREATOR: Parcelable.Creator<ChatMessage> = Creator()
    }

    class Creator : Parcelable.Creator<ChatMessage> {
        override fun createFromParcel(parcel: Parcel): ChatMessage {
            return ChatMessage(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ChatMessage?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(viewtype)
        parcel.writeString(role)
        parcel.writeString(message)
        parcel.writeInt(messageType)
    }
}
