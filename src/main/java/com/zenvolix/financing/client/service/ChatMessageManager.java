/*
 * Sends instant messages (friend chats, shared items, images, audio and live-room events) through
 * a bound InstantMessagingService binder, and keeps the conversation list and per-message records
 * in two local databases. init must run once to create the singleton, and bindChatService then
 * binds the service asynchronously; serviceConnection fills chatServiceBinder, which each send
 * path checks before use. A friend message upserts the conversation row and inserts a record as in
 * progress. The service's response listener later marks that record as success or failure and
 * notifies the InstantMessageCallback. canChatWith decides from the user type and the stored
 * relationship whether a recipient may receive messages.
 */
package com.zenvolix.financing.client.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.chat.MessageType.ChatType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.protocol.bean.UploadProgress;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.protocol.bean.TpResponse;
import com.zenvolix.financing.client.service.InstantMessagingService.InstantMessageCallback;
import com.zenvolix.financing.client.storage.StoragePaths;
import com.zenvolix.financing.client.utils.FileUtils;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.exception.ReInitException;
import com.zenvolix.financing.type.CommonRelationType.FriendType;
import com.zenvolix.financing.type.CommonRelationType.RelationType;
import com.zenvolix.financing.type.CommonRelationType.UserType;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageManager {

	/**
	 * Null until onServiceConnected stores the binder, and reset to null on disconnect; every use
	 * below checks for null first, so calls made before binding completes fall into their failure
	 * or no-op branch.
	 */
	InstantMessagingService.LocalBinder chatServiceBinder;
	private FinancingApplication application;
	private ChatListDb chatDao;
	private ChattingRecordDb chattingRecordDao;
	private Controller controller;
	private Context context;

	/**
	 * Set only by init; getInstance returns null until init has run.
	 */
	private static ChatMessageManager instance = null;
	private static final String logTag = ChatMessageManager.class
			.getSimpleName();

	/**
	 * Synchronized so that concurrent callers cannot both create an instance; any call after the
	 * first throws ReInitException.
	 */
	public static synchronized void init(Context context)
			throws ReInitException {
		if (instance != null)
			throw new ReInitException();
		instance = new ChatMessageManager(context);
	}

	public static ChatMessageManager getInstance() {
		return instance;
	}

	private ChatMessageManager(Context context) {
		this.context = context;
		// The application context must be a FinancingApplication, otherwise this cast throws
		// ClassCastException.
		application = (FinancingApplication) context.getApplicationContext();
		controller = Controller.getInstance();
		chatDao = new ChatListDb(this.context);
		chattingRecordDao = new ChattingRecordDb(this.context);
	}

	public void bindChatService() {
		Intent it = new Intent(context, InstantMessagingService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later in
		// onServiceConnected, so a startChatService call made straight after this does nothing.
		context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Does nothing while no binder is connected; the same holds for stopChatService.
	 */
	public synchronized void startChatService() {
		if (chatServiceBinder != null) {
			Log.d(logTag, "startChatServiceWork");
			chatServiceBinder.startChat();
		}
	}

	public synchronized void stopChatService() {
		if (chatServiceBinder != null) {
			Log.d(logTag, "stopChatServiceWork");
			chatServiceBinder.stopChat();
		}
	}

	/**
	 * Reports false whenever the service is not bound.
	 */
	public synchronized boolean isChatServiceWorking() {
		if (chatServiceBinder != null) {
			Log.d(logTag, "stopChatServiceWork");
			return chatServiceBinder.isRunning();
		}
		return false;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		/**
		 * 发生异常导致该客户端与服务的连接中断时调用此函数
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			chatServiceBinder = null;
		}

		/**
		 * 该客户端与服务连接成功时调用此函数
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// If the service returns a different binder type, the cast fails and the field
				// keeps its previous value.
				chatServiceBinder = (com.zenvolix.financing.client.service.InstantMessagingService.LocalBinder) service;
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * content is the payload sent to the service, and message is the preview text stored in the
	 * conversation row and the record. isOnline comes from canChatWith and decides between a real
	 * send and the failure-plus-reminder path.
	 */
	public void sendChatMessage(int friendUserId, String content,
			ChatType chatType, String message, boolean isOnline,
			InstantMessageCallback cb) {
		// The same type code is stored locally and sent to the service as a decimal string.
		int mytype = MessageType.getChatTypeCode(chatType);
		Chat chat = new Chat(
				Integer.valueOf(application.getAccountUser().getUserId()),
				mytype, friendUserId, "friend" + friendUserId, message,
				application.getElapsedTime());

		// Keeps one conversation row per friend: the first message inserts it, and later ones
		// overwrite its preview, time and type. The friend name is stored as "friend" plus the id,
		// for example "friend42".
		if (null == chatDao.getChatByFriendId(friendUserId)) {
			chatDao.addChat(chat);
		} else {
			Chat chatToUpdate = chatDao.getChatByFriendId(friendUserId);
			chatToUpdate.setMessage(message);
			chatToUpdate.setTime(application.getElapsedTime());
			chatToUpdate.setType(mytype);
			chatDao.updateChat(chatToUpdate);
		}

		ChattingRecord record = new ChattingRecord(application, friendUserId,
				"friend" + friendUserId, mytype, content, message,
				application.getElapsedTime(), ChattingRecord.SEND_INPROGRESS, ChattingRecord.DIRECT_SEND);

		// The record is stored as in progress before sending so the UI can show it as pending; the
		// returned id is final so the asynchronous listener can reload the same row.
		final int itemId = chattingRecordDao.insertRecord(record);
		record.setChatRecordId(itemId);
		if (isOnline) {
			if (chatServiceBinder != null && chatServiceBinder.isTpChatReady()) {
				chatServiceBinder.sendTpText("" + friendUserId,
						String.valueOf(mytype), content, new ResponseListener() {

							@Override
							public void onResponse(int cmd,
									TpResponse tpResponse, Object extra) {
								Log.d(logTag, "share prodouct call back");
								// The row is reloaded by id because the response arrives later.
								// onAudioSaved and onAudioFailed serve as the generic success and
								// failure signals for every message type, not only audio.
								ChattingRecord temp = chattingRecordDao
										.getRecordById(itemId);
								if (tpResponse.getErrCode() == 0) {
									temp.setStatus(ChattingRecord.SEND_SUCCESS);
									chattingRecordDao.updateRecord(temp);
									if (cb != null) {
										Log.d(logTag, "do success callback");
										cb.onAudioSaved();
									}
								} else {
									temp.setStatus(ChattingRecord.SEND_FAIL);
									chattingRecordDao.updateRecord(temp);
									if (cb != null) {
										cb.onAudioFailed();
									}
								}
							}
						});
			} else {
				// 当前网络阻断，发送提示
				Log.d(logTag, "send not accessable now");
				// Reached when the binder is missing or the text channel is not ready; the pending
				// record is turned into a failure at once.
				record.setStatus(ChattingRecord.SEND_FAIL);
				chattingRecordDao.updateRecord(record);
				if (cb != null) {
					cb.onAudioFailed();
				}
			}
		} else {
			// The recipient may not be messaged, so the record fails and a reminder entry is
			// added. The reminder tells the user to send a friend request and wait for the other
			// side to accept it.
			record.setStatus(ChattingRecord.SEND_FAIL);
			chattingRecordDao.updateRecord(record);
			if (cb != null) {
				cb.onAudioFailed();
			}

			// Reminder payload stored as the record content: a JSON object with type 1 and the
			// reminder text.
			JSONObject jb = new JSONObject();
			try {
				jb.put("type", 1);
				jb.put("text", "你还不是Ta的好友，请先发送好友申请，对方验证通过后，才能聊天。");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The reminder uses the ChatMsgTypeRemindLink type, and the same text becomes the
			// conversation preview.
			int type = MessageType
					.getChatTypeCode(ChatType.ChatMsgTypeRemindLink);
			Chat chatTemp = new Chat(
					Integer.valueOf(application.getAccountUser().getUserId()),
					type, friendUserId, "friend" + friendUserId,
					"你还不是Ta的好友，请先发送好友申请，对方验证通过后，才能聊天。",
					application.getElapsedTime());

			chatDao.updateChat(chatTemp);
			ChattingRecord recordTemp = new ChattingRecord(application,
					friendUserId, "friend" + friendUserId, type, jb.toString(),
					"你还不是Ta的好友，请先发送好友申请，对方验证通过后，才能聊天。",
					application.getElapsedTime(), ChattingRecord.SEND_INPROGRESS, ChattingRecord.DIRECT_SEND);
			recordTemp.setChatRecordId(chattingRecordDao.insertRecord(record));
			chattingRecordDao.updateRecord(recordTemp);

		}
	}

	/**
	 * Room-level send that writes nothing to the local databases; the result reaches the caller
	 * only through cb. roomId travels as the extra argument beside the content.
	 */
	public void sendShareMessage(String userId, String roomId,
			ChatType chatType, String summary, String content,
			InstantMessageCallback cb) {
		int mytype = MessageType.getChatTypeCode(chatType);
		if (chatServiceBinder != null && chatServiceBinder.isTpChatReady()) {
			chatServiceBinder.sendTpTextWithExtra(userId,
					String.valueOf(mytype), roomId, content,
					new ResponseListener() {

						@Override
						public void onResponse(int cmd,
								TpResponse tpResponse, Object extra) {
							Log.d(logTag, "share prodouct call back");
							if (tpResponse.getErrCode() == 0) {
								if (cb != null) {
									Log.d(logTag, "do success callback");
									cb.onAudioSaved();
								}
							} else {
								if (cb != null) {
									cb.onAudioFailed();
								}
							}
						}
					});
		} else {
			// 当前网络阻断，发送提示
			Log.d(logTag, "send not accessable now");
			if (cb != null) {
				cb.onAudioFailed();
			}
		}

	}

	public void sendEnterRoom(String roomid, InstantMessageCallback cb) {

		// Without a logged-in account user nothing is sent and cb is never called; the room id
		// serves as both summary and content.
		if ((application).getAccountUser() != null) {
			sendShareMessage((application).getAccountUser().getUserId(),
					roomid, ChatType.ChatMsgTypeEnterRoom, roomid, roomid,
					cb);
		}
	}

	public void sendOutRoom(String roomid, InstantMessageCallback cb) {
		if ((application).getAccountUser() != null) {
			sendShareMessage((application).getAccountUser().getUserId(),
					roomid, ChatType.ChatMsgTypeOutRoom, roomid, roomid, cb);
		}
	}

	/**
	 * Same as the other room sends, except that the caller's text is the content.
	 */
	public void sendText(String roomid, String message, InstantMessageCallback cb) {
		if ((application).getAccountUser() != null) {
			sendShareMessage((application).getAccountUser().getUserId(),
					roomid, ChatType.ChatMsgTypeText, roomid, message, cb);
		}
	}

	public void sendLiveLike(String roomid, InstantMessageCallback cb) {
		if ((application).getAccountUser() != null) {
			sendShareMessage((application).getAccountUser().getUserId(),
					roomid, ChatType.chatMsgTypeLiveLike, roomid, roomid, cb);
		}
	}

	public void sendTextToUser(String message, User user, InstantMessageCallback cb) {
		// The same text serves as both payload and preview.
		sendChatMessage(user.getUserId(), message, ChatType.ChatMsgTypeText,
				message, canChatWith(user), cb);
	}

	/**
	 * 通知服务端移除与该用户的临时会话
	 */
	public void removeTempChat(User user) {
		// Sends an empty body with no listener, so the caller gets no result; nothing happens when
		// the channel is not ready.
		if (chatServiceBinder != null && chatServiceBinder.isTpChatReady()) {
			int cmd = MessageType.getChatTypeCode(ChatType.ChatTypeRemoveTempChat);
			chatServiceBinder.sendTpText(""
					+ user.getUserId(), String.valueOf(cmd),
					"", null);
		}
	}

	/**
	 * When the channel is not ready the listener is never called, so callers must not wait on it.
	 */
	public void sendCommand(String messageText, ResponseListener listener) {
		if (chatServiceBinder != null && chatServiceBinder.isTpChatReady()) {
			chatServiceBinder.sendTpMessage(messageText, listener);
		}

	}

	public String getConnectionStatus() {
		// The literal "status_unconnected" stands for the unbound state; otherwise the binder's
		// own status string is returned.
		return chatServiceBinder != null ? chatServiceBinder
				.getConnectStatus() : "status_unconnected";
	}

	/**
	 * Asks the bound service to reload pending work; does nothing while unbound.
	 */
	public void reconnect() {
		if (null != chatServiceBinder) {
			chatServiceBinder.reloadPending();
		}
	}

	/**
	 * Saves the product locally before sending so the receiving side can resolve the id; pi must
	 * be a FinancesProduct or the cast throws. The preview label reads as a shared
	 * wealth-management product.
	 */
	public void shareProduct(ProductInterface pi, User to, InstantMessageCallback cb) {
		controller.saveProduct(pi);
		sendChatMessage(to.getUserId(),
				"" + ((FinancesProduct) pi).getProductId(),
				ChatType.ChatMsgTypeProduct, "[分享理财产品]", canChatWith(to), cb);
	}

	public void shareCurrent(CurrentDatil current, User to,
			InstantMessageCallback cb) {
		// The fund is saved first, then its id is sent as the content.
		controller.saveCurrent(current);
		sendChatMessage(to.getUserId(), String.valueOf(current.getId()),
				ChatType.ChatMsgTypeCurrent, "[分享货币基金]", canChatWith(to), cb);
	}

	public void shareManager(Manager manager, User to, InstantMessageCallback cb) {
		// The manager is stored both as a user and as a manager before its user id is sent.
		controller.saveUser(manager);
		controller.saveManager(manager);
		sendChatMessage(to.getUserId(), manager.getUserId() + "",
				ChatType.ChatMsgTypePerson, "[分享理财经理]", canChatWith(to), cb);
	}

	/**
	 * 
	 * 上传聊天文件
	 */
	public void sendImage(String imgPath, final User user,
			final InstantMessageCallback callback) {
		// The elapsed time serves as the message time and also names the saved image file.
		final long currentTime = application.getElapsedTime();
		final int userId = user.getUserId();
		final String displayName = user.getDisplayName();
		int mytype = MessageType.getChatTypeCode(ChatType.ChatMsgTypeImage);
		Chat chat = new Chat(
				Integer.valueOf(application.getAccountUser().getUserId()),
				mytype, userId, displayName, "[图片]", currentTime);
		// Conversation row upsert, as in sendChatMessage, with the picture label as the preview.
		Chat temp = chatDao.getChatByFriendId(userId);
		if (null == temp) {
			chatDao.addChat(chat);
		} else {
			temp.setType(MessageType
					.getChatTypeCode(ChatType.ChatMsgTypeImage));
			temp.setMessage("[图片]");
			temp.setTime(currentTime);
			temp.setType(mytype);
			chatDao.updateChat(temp);
		}
		ChattingRecord record = new ChattingRecord(context, userId,
				displayName, mytype, "[图片]", "[图片]", currentTime, ChattingRecord.SEND_INPROGRESS, ChattingRecord.DIRECT_SEND);

		// For example, a time of 123456 gives the file imageDir + "123456.JPEG", which is later
		// passed to sendTpFile.
		final String fileName = currentTime + "";
		String path = imgPath;
		String msgContent = "";
		File file = new File(path);
		if (file.exists()) {
			Bitmap bitmap = BitmapUtils.decodeFile(path);
			try {
				// ISO-8859-1 maps each byte 0 to 255 to a single char, so the image bytes survive
				// the conversion into the string kept in fpath.
				msgContent = new String(BitmapUtils.bitmapToArry(bitmap),
						"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			record.setFpath(msgContent);
			Log.d(logTag,
					"upload photo size:(" + bitmap.getWidth() + ","
							+ bitmap.getHeight() + ")");
			// Saving and logging both read the bitmap, so recycle must come after them; recycling
			// frees the pixel memory straight away.
			FileUtils.saveBitmap(bitmap, fileName);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			record.setFname(StoragePaths.imageDir + fileName + ".JPEG");
		} else {
			// With no source file, fpath is empty and fname is never set.
			record.setFpath("");
		}

		// Inserted while still in progress; the row is reloaded by this id on each outcome.
		final int itemId = chattingRecordDao.insertRecord(record);
		// new Handler() binds to the calling thread's Looper, so sendImage must be called on a
		// thread that has one; the permission and readiness checks run 1500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uploads need the file channel to be ready (isTpFileReady), not the text channel
				// used by sendChatMessage.
				if (canChatWith(user) && chatServiceBinder != null
						&& chatServiceBinder.isTpFileReady()) {
					String touserId = String.valueOf(userId);
					chatServiceBinder.sendTpFile(
							Integer.valueOf(application.getAccountUser()
									.getUserId()), StoragePaths.imageDir
									+ fileName + ".JPEG", mytype, Integer.valueOf(touserId),
							0, new ResponseListener() {
								@Override
								public void onResponse(int cmd,
										TpResponse tpResponse, Object extra) {
									// 415 为上传进度回调
									if (cmd == 415) {
										// Progress below 100 leaves the record in progress; only a
										// complete upload marks success and calls onAudioSaved.
										UploadProgress info = (UploadProgress) extra;
										int percent = 0;
										if (info != null) {
											if (info.getTotalBytes() == 0) {
												percent = 100;
											} else {
												// Upload progress as a percentage; when getTotalBytes()
												// is 0 the record counts as complete so there is no
												// divide by zero. Example: sentBytes 30 of totalBytes
												// 120 gives 25.
												percent = info.getSentBytes() * 100
														/ info.getTotalBytes();
											}
											if (percent <= 100 && percent == 100) {
												ChattingRecord temp = chattingRecordDao
														.getRecordById(itemId);
												if (temp != null) {
													temp.setStatus(ChattingRecord.SEND_SUCCESS);
													chattingRecordDao
															.updateRecord(temp);
													if (callback != null) {
														callback.onAudioSaved();
													}
												}
											}
										}
									} else {
										// Any response other than the progress command counts as a
										// failed upload.
										ChattingRecord temp = chattingRecordDao
												.getRecordById(itemId);
										temp.setStatus(ChattingRecord.SEND_FAIL);
										chattingRecordDao.updateRecord(temp);
										if (callback != null) {
											callback.onAudioFailed();
										}
									}
								}
							});
				} else {
					// Reached when the recipient may not be messaged or the file channel is
					// unavailable at the delayed check.
					ChattingRecord temp = chattingRecordDao
							.getRecordById(itemId);
					temp.setStatus(ChattingRecord.SEND_FAIL);
					chattingRecordDao.updateRecord(temp);
					if (callback != null) {
						callback.onAudioFailed();
					}
				}
			}
		}, 1500);
	}

	public void sendAudio(final String amrPath, int amrDuration, User to, InstantMessageCallback cb) {
		// Permission is resolved here, once, and passed down as isOnline.
		sendAudioRecord(to.getUserId(), to.getDisplayName(), amrPath, amrDuration, canChatWith(to), cb);
	}

	private void sendAudioRecord(int friendUserId, String friendName,
			final String amrPath, final int duration, boolean isOnline, final InstantMessageCallback cb) {
		int mytype = MessageType.getChatTypeCode(ChatType.ChatMsgTypeAudio);
		String touserId = String.valueOf(friendUserId);
		Chat chat = new Chat(
				Integer.valueOf(application.getAccountUser().getUserId()),
				mytype, Integer.valueOf(touserId), friendName, "[声音]",
				application.getElapsedTime());
		Chat temp = chatDao.getChatByFriendId(friendUserId);
		if (null == temp) {
			chatDao.addChat(chat);
		} else {
			temp.setMessage("[声音]");
			temp.setTime(application.getElapsedTime());
			temp.setType(mytype);
			chatDao.updateChat(temp);
		}
		ChattingRecord record = new ChattingRecord(application,
				Integer.valueOf(touserId), friendName, mytype, "[声音]", "[声音]",
				application.getElapsedTime(), ChattingRecord.SEND_INPROGRESS, ChattingRecord.DIRECT_SEND);
		// fname holds the duration as text, for example 12 becomes "12".
		record.setFname(duration + "");
		File file = new File(amrPath);
		if (file.exists()) {
			// fpath keeps the local audio path only when the file exists.
			record.setFpath(amrPath);
		} else {
			record.setFpath("");
		}
		// Unlike sendChatMessage, the record is inserted only once it is known which branch
		// applies. On the failure path it is inserted already failed, so no in-progress row is
		// left behind.
		if (isOnline && chatServiceBinder != null
				&& chatServiceBinder.isTpFileReady()) {
			final int itemId = chattingRecordDao.insertRecord(record);
			chatServiceBinder.sendTpFile(
					Integer.valueOf(application.getAccountUser().getUserId()),
					amrPath, mytype, Integer.valueOf(touserId), 0, new ResponseListener() {
						@Override
						public void onResponse(int cmd, TpResponse tpResponse,
								Object extra) {
							LogManager.LogShow("uploadAudio",
									"tp_file_upload  callback result= " + cmd);
							// 415 为上传进度回调
							if (cmd == 415) {
								UploadProgress info = (UploadProgress) extra;
								int percent = 0;
								if (info != null) {
									if (info.getTotalBytes() == 0) {
										percent = 100;
									} else {
										// Same percentage as the image upload, for example
										// sentBytes 60 of totalBytes 60 gives 100; a totalBytes of
										// 0 is taken as finished.
										percent = info.getSentBytes() * 100
												/ info.getTotalBytes();
									}
									// Intermediate progress is ignored; the record is marked
									// success only at 100 percent.
									if (percent == 100) {
										ChattingRecord temp = chattingRecordDao
												.getRecordById(itemId);
										temp.setStatus(ChattingRecord.SEND_SUCCESS);
										chattingRecordDao.updateRecord(temp);
										if (cb != null) {
											cb.onAudioSaved();
										}
									}
								}
							} else {

								// Any other command code counts as a failed upload.
								ChattingRecord temp = chattingRecordDao
										.getRecordById(itemId);
								temp.setStatus(ChattingRecord.SEND_FAIL);
								chattingRecordDao.updateRecord(temp);
								if (cb != null) {
									cb.onAudioFailed();
								}
							}
						}
					});
		} else {
			record.setStatus(ChattingRecord.SEND_FAIL);
			chattingRecordDao.insertRecord(record);
			if (cb != null) {
				cb.onAudioFailed();
			}
		}
	}

	/**
	 * Returns false for null. A manager type can always be messaged; any other user needs a stored
	 * relationship whose friend_type is set, is not no_friend, and whose r_type is not
	 * friend_status_deletedByFriend. For example, a user with no relationship row gives false.
	 */
	private boolean canChatWith(User user) {
		boolean isRealationOk = false;
		boolean isAccessable = false;
		if (null != user) {
			// User types are compared by enum name, not by reference.
			if (user.getUsertype().name()
					.equals(UserType.UserTypeManager.name())) {
				isAccessable = true;
				isRealationOk = true;
			} else {
				UserAndUserRelationShip realation = controller
						.queryUserRelation(application.getAccountUser()
								.getUserId(), "" + user.getUserId());
				if (null == realation || null == realation.friend_type) {
					isRealationOk = false;
				} else {
					if (realation.getFriend_type().equals(FriendType.no_friend)
							|| realation.getR_type().equals(
							RelationType.friend_status_deletedByFriend)) {
						isRealationOk = false;
					} else {
						isRealationOk = true;
					}
				}
			}
		}

		if (isAccessable || isRealationOk) {
			return true;
		} else {
			return false;
		}
	}
}
