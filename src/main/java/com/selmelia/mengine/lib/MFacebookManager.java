/*
 * Connects a native game engine to the Facebook Android SDK for login, data-access checks, Graph
 * queries, game requests, sharing, feed posts and app-event logging. Each public static entry
 * point checks for the singleton made by initialize and then queues the matching private method on
 * the main thread through MEngineHelper.runOnMainThread. SDK results mostly come back as a JSON
 * array string [tag, object], which FacebookMessage hands to the native side on the GL thread.
 * Login, share and game-request results only arrive if the host activity forwards onActivityResult
 * into the shared CallbackManager. The fields graphPostRequest and loginCallBackStr carry state
 * between a call and the login callback that finishes it.
 */
package com.selmelia.mengine.lib;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFacebookManager {
	/**
	 * Log tag used by every Log call in this class, including the JSON helpers.
	 */
	static final String TAG = "MFacebookManager";

	/**
	 * Set once by initialize; while it is null every guarded static entry point returns without
	 * doing anything or reporting back.
	 */
	private static MFacebookManager instance = null;
	private Activity parentActivity = null;

	/**
	 * Feed-post payload saved while a publish-permission login runs. When it is non-null, the
	 * login callback retries the post instead of sending a login reply, and cancel or error
	 * discards it without notifying native code.
	 */
	private String graphPostRequest = null;

	/**
	 * One manager serves the login, share dialog and game request callbacks, so a single
	 * onActivityResult forward reaches all three.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private GameRequestDialog requestDialog;
	private FacebookCallback<Sharer.Result> shareCallback;
	/**
	 * True only when the UI mode is television and a fb_client_token string resource exists. It
	 * selects DeviceLoginManager over LoginManager and ShareApi over ShareDialog.
	 */
	private boolean isTVDevice = false;

	/**
	 * Link of the share in progress; each of the three share outcomes resets it to null.
	 */
	private String mShareContentLink = null;
	private AppEventsLogger mFBLogger;
	
	/**
	 * First element of every login-callback reply. login sets "Login" and ReauthorizeDataAccess
	 * sets "ReauthorizeDataAccess", so one callback can tag replies by the call that started the
	 * login.
	 */
	private String loginCallBackStr = "Login";

	/**
	 * Runs once from initialize. The order matters: the TV check must set isTVDevice before the
	 * login callback is registered, because that flag picks which login manager receives the
	 * callback.
	 */
	private MFacebookManager(Activity parentActivity) {
		this.parentActivity = parentActivity;
		mFBLogger = AppEventsLogger.newLogger(parentActivity.getApplicationContext());

		// The application context is used for the system service, so the result does not depend on
		// the activity's own configuration.
		UiModeManager uiModeManager = (UiModeManager)parentActivity.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
		// check is it a tv device
		if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			// get client token from string resources
			int resId = this.parentActivity.getResources().getIdentifier("fb_client_token", "string", this.parentActivity.getPackageName());
			// getIdentifier returns 0 when the resource is missing. In that case a TV device keeps
			// isTVDevice false and uses the normal LoginManager flow.
			if(resId != 0) {
				// set the client token
				FacebookSdk.setClientToken(this.parentActivity.getResources().getString(resId));
				// set the Device Login as default
				DeviceLoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
				// on a tv device the device login is used instead of the normal one
				isTVDevice = true;
			}
		}

		// Created before any registerCallback call, since every dialog and login manager below
		// registers against it.
		callbackManager = CallbackManager.Factory.create();

		FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {			
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A pending feed post resumes through FacebookPublishWithGraph, which posts to the
				// main thread; publishWithGraph then clears the payload and checks the token's
				// permissions again before posting.
				if(graphPostRequest != null) {
					FacebookPublishWithGraph(graphPostRequest);
				} else {
					// Success reply has the shape
					// ["Login",{"loginAnswer":true,"recoverySession":false,"canceled":false,"accessToken":token}],
					// and the tag is whatever loginCallBackStr holds at that moment.
					JSONArray returnMessage = new JSONArray();
					returnMessage.put(loginCallBackStr);
					JSONObject loginResultInfo = new JSONObject();
					putToJson(loginResultInfo, "loginAnswer", true);
					putToJson(loginResultInfo, "recoverySession", false);
					putToJson(loginResultInfo, "canceled", false);
					if(AccessToken.getCurrentAccessToken() != null) {
						putToJson(loginResultInfo, "accessToken", AccessToken.getCurrentAccessToken().getToken());
					}
					returnMessage.put(loginResultInfo);
					FacebookMessage(returnMessage.toString());
				}
			}
			
			@Override
			public void onCancel() {
				// A cancelled publish-permission login only drops the saved payload; no message
				// reaches native code.
				if(graphPostRequest != null) {
					graphPostRequest = null;
				} else {
					JSONArray returnMessage = new JSONArray();
					returnMessage.put(loginCallBackStr);
					JSONObject loginResultInfo = new JSONObject();
					putToJson(loginResultInfo, "loginAnswer", false);
					putToJson(loginResultInfo, "recoverySession", false);
					putToJson(loginResultInfo, "canceled", true);
					returnMessage.put(loginResultInfo);
					FacebookMessage(returnMessage.toString());
				}
			}
			
			@Override
			public void onError(FacebookException error) {
				if(graphPostRequest != null) {
					graphPostRequest = null;
				} else {
					// The error case differs from cancel only in canceled being false, which is
					// how native code tells them apart.
					Log.e(TAG, error.getLocalizedMessage());
					JSONArray returnMessage = new JSONArray();
					returnMessage.put(loginCallBackStr);
					JSONObject loginResultInfo = new JSONObject();
					putToJson(loginResultInfo, "loginAnswer", false);
					putToJson(loginResultInfo, "recoverySession", false);
					putToJson(loginResultInfo, "canceled", false);
					returnMessage.put(loginResultInfo);
					FacebookMessage(returnMessage.toString());
				}
			}
		};

		// The callback is registered only on the manager that login, logout and
		// ReauthorizeDataAccess will later use, chosen by isTVDevice.
		if (isTVDevice) {
			//tv device
			DeviceLoginManager.getInstance().registerCallback(callbackManager, loginCallback);
		} else {
			//other device
			LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
		}
		
		// Share replies are tagged "Share": success sends error false, cancel sends error false
		// plus canceled true, and failure sends error true.
		shareCallback = new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onSuccess(Sharer.Result sharerResult) {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("Share");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", false);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());

				// Clearing the link after the reply keeps it set for the whole dialog session.
				mShareContentLink = null;
			}
			
			@Override
			public void onCancel() {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("Share");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", false);
				putToJson(errorObject, "canceled", true);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());

				mShareContentLink = null;
			}
			
			@Override
			public void onError(FacebookException error) {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("Share");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", true);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());
				Log.e(TAG, error.getLocalizedMessage());

				mShareContentLink = null;
			}
		};

		shareDialog = new ShareDialog(parentActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);

		requestDialog = new GameRequestDialog(parentActivity);
		// Game request replies are tagged "SendRequest" and use the same error and canceled keys
		// as share replies.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			
			@Override
			public void onSuccess(GameRequestDialog.Result requestResult) {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("SendRequest");
				JSONObject errorObject = new JSONObject();
				// A success result without a request id is reported exactly like a cancel: error
				// false and canceled true.
				if(requestResult.getRequestId() != null) {
					putToJson(errorObject, "error", false);
				} else {
					putToJson(errorObject, "error", false);
					putToJson(errorObject, "canceled", true);
				}
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());
			}
			
			@Override
			public void onCancel() {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("SendRequest");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", false);
				putToJson(errorObject, "canceled", true);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());
			}
			
			@Override
			public void onError(FacebookException error) {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("SendRequest");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", true);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());
				Log.e(TAG, error.getLocalizedMessage());
			}
		});
	}

	/**
	 * Must run before any other entry point. Later calls are ignored, so the first activity stays
	 * the parent for all dialogs and logins.
	 */
	public static void initialize(Activity parent) {
		if(instance == null) {
			instance = new MFacebookManager(parent);
		}
	}

	/**
	 * Hands activity results to the shared CallbackManager, which dispatches them to whichever
	 * registered callback owns the request code.
	 */
	private void handleOnActivityResult(int requestCode, int responseCode, Intent intent) {
		callbackManager.onActivityResult(requestCode, responseCode, intent);
	}

	// <----- Login ----->
	private void login(String[] permissions, boolean recovery) {
		// Recovery never opens a login screen; it answers at once from the cached token. With no
		// token it replies loginAnswer false and recoverySession true, with no canceled key.
		if(recovery) {
			if(AccessToken.getCurrentAccessToken() == null) {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("Login");
				JSONObject loginResultInfo = new JSONObject();
				putToJson(loginResultInfo, "loginAnswer", false);
				putToJson(loginResultInfo, "recoverySession", true);
				returnMessage.put(loginResultInfo);
				FacebookMessage(returnMessage.toString());
			} else {
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("Login");
				JSONObject loginResultInfo = new JSONObject();
				putToJson(loginResultInfo, "loginAnswer", true);
				putToJson(loginResultInfo, "recoverySession", true);
				putToJson(loginResultInfo, "accessToken", AccessToken.getCurrentAccessToken().getToken());
				returnMessage.put(loginResultInfo);
				FacebookMessage(returnMessage.toString());
			}
		} else {
			// Resets the tag because an earlier ReauthorizeDataAccess may have left it set to
			// "ReauthorizeDataAccess".
			loginCallBackStr = "Login";
			if(isTVDevice) {
				DeviceLoginManager.getInstance().logInWithReadPermissions(parentActivity, Arrays.asList(permissions));
			} else {
				LoginManager.getInstance().logInWithReadPermissions(parentActivity, Arrays.asList(permissions));
			}
		}
	}

	private void logout() {
		if(isTVDevice) {
			DeviceLoginManager.getInstance().logOut();
		} else {
			LoginManager.getInstance().logOut();
		}
	}

	private boolean isLogged() {
		// Logged in means a current token exists and has not expired; no network call is made.
		return !(AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired());
	}
	// <----- Login ----->

	// <----- Permission ----->
	private boolean isDataAccessExpired(){
		// With no token this reports false rather than expired, so it does not tell whether a user
		// is logged in.
		if(AccessToken.getCurrentAccessToken() == null) {
			return false;
		}
		return AccessToken.getCurrentAccessToken().isDataAccessExpired();
	}

	private void ReauthorizeDataAccess() {
		// Set before the SDK call so the login callback tags its reply "ReauthorizeDataAccess".
		loginCallBackStr = "ReauthorizeDataAccess";
		if(isTVDevice) {
			DeviceLoginManager.getInstance().reauthorizeDataAccess(parentActivity);
		} else {
			LoginManager.getInstance().reauthorizeDataAccess(parentActivity);
		}
	}
	// <----- Permission ----->
	
	// <----- AccountInfo ----->
	private Bundle getBundleParameters(HashMap<String, String> parameters) {
		// Copies each entry as a string parameter; an empty map gives an empty bundle.
		Bundle bundleResult = new Bundle();
		Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, String> parameter = iter.next();
			bundleResult.putString(parameter.getKey(), parameter.getValue());
		}
		return bundleResult;
	}

	private void getAccountInfo(String requestData) {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// Only the text after the first '=' becomes the fields parameter. For example,
		// "me?fields=id,name" gives fields "id,name"; a string with no '=' sends no fields
		// parameter.
		int fieldsPosition = requestData.indexOf("=");
		if(fieldsPosition >= 0) {
			requestParameters.put("fields", requestData.substring(fieldsPosition + 1, requestData.length()));
		}
		getAccountInfo(requestData, requestParameters);
	}

	private void getAccountInfo(String requestData, HashMap<String, String> requestParameters) {
		// The me request uses the current token. On success, error false is added to the returned
		// object; a Graph error sends {"error":true}. If building the reply throws JSONException,
		// only the "AccountInfo" tag is sent.
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						JSONArray returnMessage = new JSONArray();
						returnMessage.put("AccountInfo");
						try {
							if(response.getError() != null) {
								returnMessage.put(new JSONObject().put("error", true));
							} else {
								object.put("error", false);
								returnMessage.put(object);
							}
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
						}
						FacebookMessage(returnMessage.toString());
					}
				}
		);
		// The bundle built from the map becomes the request's parameters just before the request
		// is queued asynchronously.
		Bundle parameters = getBundleParameters(requestParameters);
		request.setParameters(parameters);
		request.executeAsync();
	}
	// <----- AccountInfo ----->

	// <----- Invitable Friends ----->
	private void getInvitablesFriends(String requestData) {
		// Expects requestData shaped as path?key=fields. For "me/invitable_friends?fields=id,name"
		// the path is "me/invitable_friends" and fields is "id,name". Without a '?', substring(0,
		// -1) throws.
		int queryPosition = requestData.indexOf("?");
		String request = requestData.substring(0, queryPosition);
		String fieldsString = requestData.substring(requestData.indexOf("=") + 1, requestData.length());
		GraphRequest invitableFriendsRequest = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				request, 
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONArray returnMessage = new JSONArray();
						returnMessage.put("InvitableFriends");
						try {
							if(response.getError() != null) {
								returnMessage.put(new JSONObject().put("error", true));
							} else {
								// The Graph response object is passed on unchanged, with no error
								// false key, unlike the friends and account replies.
								returnMessage.put(response.getJSONObject());
							}
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
						}
						FacebookMessage(returnMessage.toString());
					}
				}
		);
		Bundle bundle = new Bundle();
		bundle.putString("fields", fieldsString);
		invitableFriendsRequest.setParameters(bundle);
		invitableFriendsRequest.executeAsync();
	}
	// <----- Invitable Friends ----->

	// <----- Friends ----->
	private void getFriends(String friendsRequest) {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// A first-page request gets its fields parameter from the text after '='. A paging request
		// containing after_id gets no extra parameters. In both cases the whole string, query
		// included, is used as the graph path.
		if(!friendsRequest.contains("after_id")) {
			int queryPosition = friendsRequest.indexOf("?");
			String request = friendsRequest.substring(0, queryPosition);
			String fieldsString = friendsRequest.substring(friendsRequest.indexOf("=") + 1, friendsRequest.length());
			requestParameters.put("fields", fieldsString);
		}
		getFriends(friendsRequest, requestParameters);
	}

	private void getFriends(String friendsRequest, HashMap<String, String> requestParameters) {
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), 
				friendsRequest, 
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONArray returnMessage = new JSONArray();
						returnMessage.put("FriendsInfo");
						try {
							if(response.getError() != null) {
								returnMessage.put(new JSONObject().put("error", true));
							} else {
								JSONObject responseObjectJSON = response.getJSONObject();
								responseObjectJSON.put("error", false);
								returnMessage.put(responseObjectJSON);
							}
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
						}
						FacebookMessage(returnMessage.toString());
					}
				}
			);
		// An empty map leaves the request's own parameters untouched, so the query carried in the
		// path still applies.
		if(!requestParameters.isEmpty()) {
			request.setParameters(getBundleParameters(requestParameters));
		}
		request.executeAsync();
	}
	// <----- Friends ----->

	// <----- Requests ----->
	private void getAllRequests(String userID) {
		// An empty userID queries me/apprequests and tags the reply owner "me". Otherwise userID
		// is a full path such as "12345/apprequests", and owner becomes the text before
		// "/apprequests", here "12345".
		if(userID.isEmpty()) {
			GraphRequest request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(), 
					"me/apprequests",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							JSONArray returnMessage = new JSONArray();
							returnMessage.put("Requests");
							try {
								if(response.getError() != null) {
									returnMessage.put(new JSONObject().put("error", true));
								} else {
									JSONObject owner = response.getJSONObject();
									owner.put("owner", "me");
									returnMessage.put(owner);
								}
							} catch (JSONException e) {
								Log.v(TAG, e.getLocalizedMessage());
							}
							FacebookMessage(returnMessage.toString());
						}
					}
			);
			request.executeAsync();
		} else {
			// A userID without "/apprequests" makes indexOf return -1, and substring then throws.
			String owner = userID.substring(0, userID.indexOf("/apprequests"));
			GraphRequest request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(), 
					userID,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							JSONArray returnMessage = new JSONArray();
							returnMessage.put("Requests");
							try {
								if(response.getError() != null) {
									returnMessage.put(new JSONObject().put("error", true));
								} else {
									JSONObject ownerObject = response.getJSONObject();
									ownerObject.put("owner", owner);
									returnMessage.put(ownerObject);
								}
							} catch (JSONException e) {
								Log.v(TAG, e.getLocalizedMessage());
							}
							FacebookMessage(returnMessage.toString());
						}
					}
			);
			request.executeAsync();
		}
	}

	private void deleteRequest(String request) {
		// Deletes the Graph object at the given path and reports only whether the response carried
		// an error, tagged "DeleteRequest".
		GraphRequest facebookDeleteObjectRequest = GraphRequest.newDeleteObjectRequest(
				AccessToken.getCurrentAccessToken(), 
				request, 
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONArray returnMessage = new JSONArray();
						returnMessage.put("DeleteRequest");
						JSONObject errorObject = new JSONObject();
						if(response.getError() != null) {
							putToJson(errorObject, "error", true);
						} else {
							putToJson(errorObject, "error", false);
						}
						returnMessage.put(errorObject);
						FacebookMessage(returnMessage.toString());
					}
				}
		);
		facebookDeleteObjectRequest.executeAsync();
	}

	private void sendRequest(String parametersInfo) {
		// Unparseable input becomes an empty object, and missing keys read as "". The recipients
		// list is the comma split of Recipients, so an empty value gives a one-element list
		// holding "".
		JSONObject parametersJSON = ParseJSONObject(parametersInfo);
		final GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setTitle(getStringFromJSON(parametersJSON, "Title"));
		builder.setMessage(getStringFromJSON(parametersJSON, "Message"));
		builder.setRecipients(Arrays.asList(getStringFromJSON(parametersJSON, "Recipients").split(",")));
		// Any case of "invite" leaves the action type unset. Other values are uppercased and
		// looked up by valueOf, so "askfor" becomes ASKFOR. An unknown or missing Method makes
		// valueOf throw IllegalArgumentException.
		if(!getStringFromJSON(parametersJSON, "Method").equalsIgnoreCase("invite")) {
			GameRequestContent.ActionType actionType = GameRequestContent.ActionType.valueOf(getStringFromJSON(parametersJSON, "Method").toUpperCase());
			builder.setActionType(actionType);
			// A non-empty objectId is always attached. Without one, SEND and ASKFOR reply with
			// error true and return before any dialog opens; other action types go ahead.
			if(!getStringFromJSON(parametersJSON, "objectId").equals("")) {
				builder.setObjectId(getStringFromJSON(parametersJSON, "objectId"));
			} else if(actionType == GameRequestContent.ActionType.SEND || actionType == GameRequestContent.ActionType.ASKFOR) {
				// ObjectId is mandatory for this types
				Log.d(TAG, "SendRequest error: objectId need for SEND and ASKFOR actionType");
				JSONArray returnMessage = new JSONArray();
				returnMessage.put("SendRequest");
				JSONObject errorObject = new JSONObject();
				putToJson(errorObject, "error", true);
				returnMessage.put(errorObject);
				FacebookMessage(returnMessage.toString());
				return;
			}
		}
		// data is copied only when the key exists, so an absent key differs from an empty string
		// here.
		if (parametersJSON.has("data")){
			builder.setData(getStringFromJSON(parametersJSON, "data"));
		}
		final GameRequestContent content = builder.build();		
		// The outcome arrives later through the GameRequestDialog callback registered in the
		// constructor.
		requestDialog.show(content);
	}
	// <----- Requests ----->

	// <----- Share ----->
	private void share(String contentLink) {
		// Stored before the branch, so it stays set even when no share actually starts; only a
		// share callback clears it.
		mShareContentLink = contentLink;
		ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(contentLink))
			.build();
		// On TV the link posts directly through ShareApi when there is no token or the token
		// already has publish_actions. Otherwise a publish-permission login starts; its outcome
		// goes through the login callback, and the share is not started by that path.
		if (isTVDevice) {
			// On TV devices the ShareApi is used
			if (AccessToken.getCurrentAccessToken() == null ||
					AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
				ShareApi.share(content, shareCallback);
			} else {
				// Publish permissions are missing, request them
				if (isTVDevice) {
					DeviceLoginManager.getInstance().logInWithPublishPermissions(parentActivity, Arrays.asList("publish_actions"));
				} else {
					LoginManager.getInstance().logInWithPublishPermissions(parentActivity, Arrays.asList("publish_actions"));
				}
			}
		} else {
			// On other devices the ShareDialog is used
			if(ShareDialog.canShow(ShareLinkContent.class)){
				shareDialog.show(content);
			}
		}
	}
	// <----- Share ----->

	
	// <----- Graph ----->
	private void publishWithGraph(String requestData) {
		// Cleared first so a payload from an earlier attempt cannot be posted by a later login
		// success.
		graphPostRequest = null;
		// "publish_actions" permission is requested before publishing with graph
		String[] permissions = {"publish_actions"};
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		// The payload is only saved and a login started when a token exists without
		// publish_actions. With no token at all, the post is attempted directly.
		if(currentAccessToken != null && !currentAccessToken.getPermissions().contains("publish_actions")) { 
			graphPostRequest = requestData;
			if (isTVDevice) {
				DeviceLoginManager.getInstance().logInWithPublishPermissions(parentActivity, Arrays.asList(permissions));
			} else {
				LoginManager.getInstance().logInWithPublishPermissions(parentActivity, Arrays.asList(permissions));
			}
		} else {
			// requestData is parsed as the JSON body for me/feed. The reply is the bare string
			// FB_DIALOG_SUCCESS or FB_DIALOG_ERROR, not the [tag, object] array used elsewhere.
			JSONObject parametersJSON = ParseJSONObject(requestData);
			GraphRequest request = GraphRequest.newPostRequest(
					AccessToken.getCurrentAccessToken(), 
					"me/feed",
					parametersJSON,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if(response.getError() != null) {
								FacebookMessage("FB_DIALOG_ERROR");
								Log.e(TAG, "PublishWithGraph ERROR: " + response.getError().getErrorMessage());
							} else {
								FacebookMessage("FB_DIALOG_SUCCESS");
							}
						}

					}
			);
			request.executeAsync();
		}
	}
	// <----- Graph ----->
	
	// <----- FB Logger ----->
	
	private void logPurchase(float totalRealMoney, String currency) {
		// The float is widened to double before BigDecimal.valueOf, so 0.1f is logged as
		// 0.10000000149011612. Currency.getInstance throws IllegalArgumentException for a code
		// that is not ISO 4217.
		mFBLogger.logPurchase(BigDecimal.valueOf(totalRealMoney), Currency.getInstance(currency));
	}
	
	private void logCompletedTutorial(String tutorialId) {
		Bundle bundle = new Bundle();
		// Success is always recorded as 1; this method has no way to log a failed tutorial.
		bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, tutorialId);
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
	}
	
	private void logSpentCredits(float paramValueToSum, String contentId) {
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, AppEventsConstants.EVENT_PARAM_VALUE_PRODUCT);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		// paramValueToSum is passed as the event's value to sum, alongside the product content
		// type and id.
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, paramValueToSum, bundle);
	}
	
	private void logAchievedLevel(String level) {
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
	}
	
	private void logEvent(String eventName) {
		// Logs the name alone, with no parameters or value.
		mFBLogger.logEvent(eventName);
	}
	
	private void logAddToCart(String contentType, String content, String currency) {
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, bundle);
	}
	
	private void logAddToWishlist(String contentType, String content, String currency) {
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
		bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, bundle);
	}
	
	// <----- FB Logger ----->

	// <----- Static Interface ----->
	
	// <----- Activity Callback ----->
	public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Runs on the caller's thread without a main-thread hop, so the CallbackManager receives
		// the result synchronously.
		if(instance != null) {
			instance.handleOnActivityResult(requestCode, responseCode, intent);
		}
	}

	// <----- Login ----->
	public static void FacebookLogin(final String[] permission, final boolean recoverSession) {
		if(instance != null) {
			// The null check happens when the call is made, but the work runs later on the main
			// thread, where the SDK's login and dialog calls are made.
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.login(permission, recoverSession);
				}
			});
		}
	}

	public static void FacebookLogout() {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logout();
				}
			});
		}
	}

	public static boolean FacebookIsLogged() {
		// Reads token state on the caller's thread and returns false before initialize.
		return instance != null ? instance.isLogged() : false;
	}
	// <----- Login ----->

	// <----- Permission ----->
	public static void FacebookReauthorizeDataAccess() {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.ReauthorizeDataAccess();
				}
			});
		}
	}

	public static boolean FacebookIsDataAccessExpired() {
		// Returns false before initialize, the same answer as for a missing token.
		return instance != null ? instance.isDataAccessExpired() : false;
	}
	// <----- Permission ----->

	// <----- AccountInfo ----->
	public static void FacebookGetAccountInfo(final String requestData) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Runs the single-string overload, which derives the fields parameter from
					// requestData.
					instance.getAccountInfo(requestData);
				}
			});
		}
	}

	public static void FacebookGetAccountInfo(final String requestData, final HashMap<String, String> requestParameters) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Caller-supplied parameters are used as given, with no fields parsing.
					instance.getAccountInfo(requestData, requestParameters);
				}
			});
		}
	}
	// <----- AccountInfo ----->

	// <----- Invitable Friends ----->
	public static void FacebookGetInvitablesFriends(final String requestData) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.getInvitablesFriends(requestData);
				}
			});
		}
	}
	// <----- Invitable Friends ----->

	// <----- Friends ----->
	public static void FacebookGetFriends(final String friendsRequest) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.getFriends(friendsRequest);
				}
			});
		}
	}

	public static void FacebookGetFriends(final String friendsRequest, final HashMap<String, String> requestParameters) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.getFriends(friendsRequest, requestParameters);
				}
			});
		}
	}
	// <----- Friends ----->

	// <----- Requests ----->
	public static void FacebookGetAllRequests(final String userID) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.getAllRequests(userID);
				}
			});
		}
	}

	public static void FacebookDeleteRequest(final String request) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.deleteRequest(request);
				}
			});
		}
	}

	public static void FacebookSendRequest(final String parametersInfo) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.sendRequest(parametersInfo);
				}
			});
		}
	}
	// <----- Requests ----->

	// <----- Share ----->
	public static void FacebookShare(final String contentLink) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.share(contentLink);
				}
			});
		}
	}
	// <----- Share ----->

	// <----- Graph ----->
	public static void FacebookPublishWithGraph(final String requestData) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.publishWithGraph(requestData);
				}
			});
		}
	}
	// <----- Graph ----->
	
	// <----- FB Logger ----->
	
	public static void FacebookLogPurchase(final float totalRealMoney, final String currency) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logPurchase(totalRealMoney, currency);
				}
			});
		}
	}
	
	public static void FacebookLogCompletedTutorial(final String tutorialId) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logCompletedTutorial(tutorialId);
				}
			});
		}
	}
	
	public static void FacebookLogSpentCredits(final float paramValueToSum, final String contentId) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logSpentCredits(paramValueToSum, contentId);
				}
			});
		}
	}
	
	public static void FacebookLogAchievedLevel(final String level) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logAchievedLevel(level);
				}
			});
		}
	}
	
	public static void FacebookLogEvent(final String eventName) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logEvent(eventName);
				}
			});
		}
	}
	
	public static void FacebookLogAddToCart(final String contentType, final String content, final String currency) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logAddToCart(contentType, content, currency);
				}
			});
		}
	}
	
	public static void FacebookLogAddToWishlist(final String contentType, final String content, final String currency) {
		if(instance != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					instance.logAddToWishlist(contentType, content, currency);
				}
			});
		}
	}
	
	public static void FacebookSetAutoLogAppEvents(final boolean value) {
		// Has no instance check, so it works even before initialize.
		MEngineHelper.runOnMainThread(() -> FacebookSdk.setAutoLogAppEventsEnabled(value));
	}
	// <----- FB Logger ----->
	
	// <----- Send Message To Native ----->
	public static void FacebookMessage(final String message) {
		// Every reply reaches native code on the GL thread, whichever thread produced it.
		MEngineHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeFacebookMessage(message);
			}
		});
	}
	// <----- Send Message To Native ----->
	
	private static native void nativeFacebookMessage(String message);
	// <----- Static Interface ----->
	
	// <----- JSON Utils ----->
	public static JSONObject ParseJSONObject(String jsonData) {
		// Invalid JSON yields an empty object rather than null, so callers read default values
		// instead of failing.
		JSONObject result = null;
		try {
			result = new JSONObject(jsonData);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
			result = new JSONObject();
		}
		return result;
	}

	/**
	 * A missing or non-boolean value yields false; the int and string getters below fall back to 0
	 * and "" in the same way.
	 */
	public static boolean getBooleanFromJSON(JSONObject json, String name) {
		boolean propertyBool;
		try {
			propertyBool = json.getBoolean(name);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
			propertyBool = false;
		}
		return propertyBool;
	}

	public static int getIntFromJSON(JSONObject json, String name) {
		int propertyInt;
		try {
			propertyInt = json.getInt(name);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
			propertyInt = 0;
		}
		return propertyInt;
	}

	public static String getStringFromJSON(JSONObject json, String name) {
		String propertyStr;
		try {
			propertyStr = json.getString(name);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
			propertyStr = "";
		}
		return propertyStr;
	}

	public static Object getObjectFromJSON(JSONObject json, String name) {
		Object propertyObj;
		try {
			propertyObj = json.get(name);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
			// A missing key yields an empty string rather than null, so callers cannot tell it
			// apart from a stored "".
			propertyObj = "";
		}
		return propertyObj;
	}
	
	/**
	 * Each putToJson overload logs and swallows JSONException. For example, the double overload
	 * silently skips NaN or infinite values, which org.json rejects.
	 */
	public static void putToJson(JSONObject json, String name, JSONObject value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}
	}
	
	public static void putToJson(JSONObject json, String name, String value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}
	}
	
	public static void putToJson(JSONObject json, String name, double value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}
	}
	
	public static void putToJson(JSONObject json, String name, boolean value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			Log.v(TAG, e.getLocalizedMessage());
		}
	}
	// <----- JSON Utils ----->
}
