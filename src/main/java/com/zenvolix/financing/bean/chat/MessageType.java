/*
 * Maps chat message kinds between integer codes and the ChatType enum, and declares a separate
 * ChatMessageType enum with distinct sent and received constants for many kinds.
 * getChatType(String) parses text and hands the number to getChatType(int), which switches on the
 * code; getChatTypeCode goes the other way. The two switches list the same 31 code/constant pairs,
 * so any ChatType converted to its code and back gives the same constant, and ChatMsgTypeNone goes
 * to 0 and back. Codes are written out in the switches rather than taken from ordinals, so
 * reordering either enum leaves them unchanged. No state is kept and all three methods are static.
 */
package com.zenvolix.financing.bean.chat;

import android.util.Log;

public class MessageType {

    /**
     * Direction-aware message kinds; no method in this class converts them to or from ChatType or
     * integer codes, so their declaration order is the only numbering they carry.
     */
    public enum ChatMessageType {
        /**
         * Ordinal 0, the first constant.
         */
        MESSAGE_TYPE_NONE,
        MESSAGE_TYPE_RECV_TXT,

        MESSAGE_TYPE_SENT_TXT,
        MESSAGE_TYPE_RECV_IMG,

        MESSAGE_TYPE_SENT_IMG,
        MESSAGE_TYPE_RECV_VOICE,
        MESSAGE_TYPE_SENT_VOICE,
        MESSAGE_TYPE_RECV_PRODUCT,

        MESSAGE_TYPE_SENT_PRODUCT,
        MESSAGE_TYPE_RECV_DEPOSIT,

        MESSAGE_TYPE_SENT_DEPOSIT,
        MESSAGE_TYPE_RECV_MANAGER,

        MESSAGE_TYPE_SENT_MANAGER,
        MESSAGE_TYPE_REMIND_INFO,
        MESSAGE_TYPE_REMIND_LINK,
        MESSAGE_TYPE_RECV_REWARDINFO,
        MESSAGE_TYPE_RECV_CAMPAIGN_INFO,
        MESSAGE_TYPE_RECV_COMMON_PUSH_INFO,
        MESSAGE_TYPE_RECV_REGHIST_PUSH_INFO,

        MESSAGE_TYPE_SENT_RED_ENVELOPE,
        MESSAGE_TYPE_RECV_RED_ENVELOPE,
        MESSAGE_TYPE_OPEN_RED_ENVELOPE,

        MESSAGE_TYPE_RECV_LINK_TXT_ESTABLISH_ACCOUNT,
        MESSAGE_TYPE_SENT_LINK_TXT_ESTABLISH_ACCOUNT,

        MESSAGE_TYPE_RECV_LINK_TXT_PURCHASE,
        MESSAGE_TYPE_SENT_LINK_TXT_PURCHASE,

        MESSAGE_TYPE_SENT_TXT_RISK_WARNING,
        MESSAGE_TYPE_RECV_TXT_RISK_WARNING,

        MESSAGE_TYPE_RECV_MANAGER_CARD,
        MESSAGE_TYPE_RECV_SYSTEM_PUSH_UI,
        MESSAGE_TYPE_RECV_SYSTEM_PUSH,

        MESSAGE_TYPE_RECV_REGISTER_PUSH,


        MESSAGE_TYPE_RECV_ADVISORY_MANAGER,

        MESSAGE_TYPE_SENT_CURRENT,
        MESSAGE_TYPE_RECV_CURRENT,

        MESSAGE_TYPE_SENT_COORDINATE,
        MESSAGE_TYPE_RECV_COORDINATE,

        /**
         * Last constant, so its ordinal equals the number of constants before it, NONE included;
         * new constants must go above it to keep that true.
         */
        MESSAGE_TYPE_MAX
    }

    /**
     * Message kinds tied to the integer codes in the switches below. The codes are not contiguous:
     * 8 to 18, 20, 23, 24, 36 to 49 and 54 have no constant, and 9997 to 9999 sit beside the small
     * codes.
     */
    public enum ChatType {
        ChatMsgTypeNone,
        ChatMsgTypeText,
        ChatMsgTypeProduct,
        ChatMsgTypeDeposit,
        ChatMsgTypeImage,
        ChatMsgTypePerson,
        ChatMsgTypeLocation,
        ChatMsgTypeVideo,
        ChatMsgTypeAudio,
        ChatMsgTypeFinanceAssistant,
        ChatMsgTypeRemindInfo,
        ChatMsgTypeRemindLink,
        ChatTypeRemoveTempChat,
        ChatMsgRedEnvelope,
        ChatMsgOpenRedEnvelope,
        ChatMsgTypeLinkAccount,
        ChatMsgTypeLinkPurchase,
        ChatMsgTypeRiskWarning,
        ChatMsgTypeManagerCard,
        ChatMsgTypeSystemPushUI,
        ChatMsgTypeSystemPush,
        ChatMsgTypeRegisterPush,
        ChatMsgTypeAdvisoryManager,
        ChatMsgTypeEnterRoom,
        ChatMsgTypeOutRoom,
        /**
         * Spelled with a lowercase first letter; every reference, including the switch cases
         * below, must use it exactly.
         */
        chatMsgTypeLiveLike,
        ChatMsgTypeLiveLikeNumber,
        ChatMsgTypeLiveManagerEnd,
        ChatMsgTypeLiveManagerPauser,
        ChatMsgTypeLiveManagerRestore,
        ChatMsgTypeCurrent,
        ChatMsgTypeCoordinate,
    }

    /**
     * Parses a decimal string and maps it through getChatType(int), so "25" gives
     * ChatMsgRedEnvelope. Null, padded text such as " 25", non-digits or a value outside int range
     * make parseInt throw; the exception is logged and ChatMsgTypeNone returned, the same result
     * as an unknown code.
     */
    public static ChatType getChatType(String type){
        ChatType returnType = ChatType.ChatMsgTypeNone;
        try {
            int code = Integer.parseInt(type);
            returnType = getChatType(code);
        }
        catch (Exception ex){
            // Logs at error level under a fixed tag, then returns the None value set before the
            // try.
            Log.e("GetChatTypeByInt",ex.toString());

        }
        return returnType;
    }

    /**
     * Cases are not in numeric order, so check the whole switch before adding a code; a duplicate
     * case label would not compile. Any code without a case, including 0, negatives and gaps such
     * as 54, returns ChatMsgTypeNone.
     */
    public static ChatType getChatType(int code){
        ChatType returnType = ChatType.ChatMsgTypeNone;
        switch (code){
            case 1:
                returnType = ChatType.ChatMsgTypeText;
                break;
            case 2:
                returnType = ChatType.ChatMsgTypeProduct;
                break;
            case 19:
                returnType = ChatType.ChatMsgTypeFinanceAssistant;
                break;
            case 3:
                returnType = ChatType.ChatMsgTypeImage;
                break;
            case 4:
                returnType = ChatType.ChatMsgTypePerson;
                break;
            case 5:
                returnType = ChatType.ChatMsgTypeLocation;
                break;
            case 6:
                returnType = ChatType.ChatMsgTypeVideo;
                break;
            case 7:
                returnType = ChatType.ChatMsgTypeAudio;
                break;
            // 9998 maps to RemindLink and 9999 to RemindInfo, the reverse of the order those
            // constants are declared in.
            case 9998:
                returnType = ChatType.ChatMsgTypeRemindLink;
                break;
            case 9999:
                returnType = ChatType.ChatMsgTypeRemindInfo;
                break;
            case 21:
                returnType = ChatType.ChatMsgTypeDeposit;
                break;
            case 22:
                returnType = ChatType.ChatTypeRemoveTempChat;
                break;
            case 25:
                returnType = ChatType.ChatMsgRedEnvelope;
                break;
            case 26:
                returnType = ChatType.ChatMsgOpenRedEnvelope;
                break;
            case 27:
                returnType = ChatType.ChatMsgTypeLinkAccount;
                break;
            case 28:
                returnType = ChatType.ChatMsgTypeLinkPurchase;
                break;
            case 29:
                returnType = ChatType.ChatMsgTypeRiskWarning;
                break;
            case 30:
                returnType = ChatType.ChatMsgTypeManagerCard;
                break;
            case 31:
                returnType = ChatType.ChatMsgTypeSystemPushUI;
                break;
            case 32:
                returnType = ChatType.ChatMsgTypeSystemPush;
                break;
            case 33:
                returnType = ChatType.ChatMsgTypeRegisterPush;
                break;
            case 9997:
                returnType = ChatType.ChatMsgTypeAdvisoryManager;
                break;
            case 50:
                returnType = ChatType.ChatMsgTypeEnterRoom;
                break;
            case 51:
                returnType = ChatType.ChatMsgTypeOutRoom;
                break;
            case 52:
                returnType = ChatType.chatMsgTypeLiveLike;
                break;
            case 53:
                returnType = ChatType.ChatMsgTypeLiveLikeNumber;
                break;
            case 55:
                returnType = ChatType.ChatMsgTypeLiveManagerEnd;
                break;
            case 56:
                returnType = ChatType.ChatMsgTypeLiveManagerPauser;
                break;
            case 57:
                returnType = ChatType.ChatMsgTypeLiveManagerRestore;
                break;
            case 34:
                returnType = ChatType.ChatMsgTypeCurrent;
                break;
            case 35:
                returnType = ChatType.ChatMsgTypeCoordinate;
                break;
            // Repeats the initial value, so unmatched codes end as ChatMsgTypeNone either way.
            default:
                returnType = ChatType.ChatMsgTypeNone;
                break;

        }
        return returnType;
    }

    /**
     * Inverse of getChatType(int): each non-None constant returns the code that maps back to it,
     * e.g. ChatMsgTypeAdvisoryManager gives 9997. A null argument makes the enum switch throw
     * NullPointerException before any case runs.
     */
    public static int getChatTypeCode(ChatType type){
        // ChatMsgTypeNone has no case and keeps this 0, which getChatType(0) turns back into None;
        // a new ChatType left out of the switch would also get 0.
        int code = 0;
        switch (type){
            case ChatMsgTypeText:
                code = 1;
                break;
            case ChatMsgTypeProduct:
                code = 2;
                break;
            case ChatMsgTypeImage:
                code = 3;
                break;
            case ChatMsgRedEnvelope:
                code = 25;
                break;
            case ChatMsgOpenRedEnvelope:
                code = 26;
                break;
            case ChatMsgTypePerson:
                code = 4;
                break;
            case ChatMsgTypeLocation:
                code = 5;
                break;
            case ChatMsgTypeVideo:
                code = 6;
                break;
            case ChatMsgTypeAudio:
                code = 7;
                break;
            case ChatMsgTypeFinanceAssistant:
                code = 19;
                break;
            case ChatTypeRemoveTempChat:
                code = 22;
                break;
            case ChatMsgTypeDeposit:
                code = 21;
                break;
            case ChatMsgTypeRemindInfo:
                code = 9999;
                break;
            case ChatMsgTypeRemindLink:
                code = 9998;
                break;
            case ChatMsgTypeLinkAccount:
                code = 27;
                break;
            case ChatMsgTypeLinkPurchase:
                code = 28;
                break;
            case ChatMsgTypeRiskWarning:
                code = 29;
                break;
            case ChatMsgTypeManagerCard:
                code = 30;
                break;
            case ChatMsgTypeSystemPushUI:
                code = 31;
                break;
            case ChatMsgTypeSystemPush:
                code = 32;
                break;
            case ChatMsgTypeRegisterPush:
                code = 33;
                break;
            case ChatMsgTypeEnterRoom:
                code = 50;
                break;
            case ChatMsgTypeOutRoom:
                code = 51;
                break;
            case chatMsgTypeLiveLike:
                code = 52;
                break;
            case ChatMsgTypeLiveLikeNumber:
                code = 53;
                break;
            case ChatMsgTypeLiveManagerEnd:
                code = 55;
                break;
            case ChatMsgTypeLiveManagerPauser:
                code = 56;
                break;
            case ChatMsgTypeLiveManagerRestore:
                code = 57;
                break;
            case ChatMsgTypeAdvisoryManager:
                code = 9997;
                break;
            case ChatMsgTypeCurrent:
                code = 34;
                break;
            case ChatMsgTypeCoordinate:
                code = 35;
                break;
        }
        return code;
    }
}
