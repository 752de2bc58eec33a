/*
 * Builds the Intent that opens the screen for an application name, a request type and an item id.
 * For message types it looks up the thread of the given message row through getThreadId. It then
 * chooses between a missed-message action, a conversation view or a plain launcher intent, using
 * the two private setters. queryThreadExist checks a thread id that is passed in directly. Cases
 * whose request type or id don't match leave the intent without an action, and every message type
 * ends up limited to the messaging package.
 */
package com.samsung.android.wms.service.context;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

public class ActivityHandler {
    private static final String TAG = "ActivityHandler";
    /**
     * Threads URI with simple=true; in this code only queryThreadExist uses it, to test whether a
     * thread id exists.
     */
    public static final Uri sAllThreadsUri =
    Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

        /**
         * Most cases parse id as a number; for DIRECTDISPLAYMESSAGE it is a thread id rather than
         * a message id. showInCover matters only for message types whose thread was found.
         */
        @TargetApi(19)
        public static Intent getIntent(Context service, String application_value, Model.RequestType request_type, String id, boolean showInCover) {
            Intent intent = new Intent();
            Log.d(TAG, "getIntent : application = " + application_value);
            // -1 means no thread; every message case treats only values above zero as found.
            long threadId = -1;
            Model.Applications application = Model.Applications.getName(application_value);
            // Each case fills the one shared intent, and the intent is returned even when no
            // branch set anything on it.
            switch (application) {
            case PHONE:
                // Only HISTORY gets an action; any other request type returns an empty intent.
                if (request_type == Model.RequestType.HISTORY) {
                    intent.setAction("com.android.phone.action.RECENT_CALLS");
                }
                break;

            case MMS:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    // With a null id the intent gets no action, only the messaging package that is
                    // set after the switch.
                    if (id != null) {
                        Uri uri = Telephony.Mms.CONTENT_URI;
                        String[] projection = {"thread_id"};
                        // Appending the id addresses a single row; for example, id "42" gives the
                        // MMS URI ending in /42. getThreadId returns that row's thread_id, or -1.
                        threadId = getThreadId(service, uri.buildUpon().appendPath(id).build(), projection, null, null);
                        Log.d(TAG,"mms threadId " + threadId);
                        // A found thread plus showInCover gives the missed-message action, which
                        // carries the table URI (not the row URI) and the id as a long. A found
                        // thread alone opens the conversation; for example, thread 7 gives the
                        // conversations URI ending in /7. A missing thread falls back to the
                        // launcher intent.
                        if (threadId > 0 && showInCover) {
                            setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(id));
                        } else if (threadId > 0) {
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                            intent.setData(uri_thread_uri);
                        } else {
                            setDefaultMessageIntent(intent);
                        }
                    }
                }
                break;

            case SMS:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                        Uri uri = Telephony.Sms.CONTENT_URI;
                        String[] projection = {"thread_id"};
                        // Same lookup and three-way choice as MMS, but against the SMS table.
                        threadId  = getThreadId(service, uri.buildUpon().appendPath(id).build(), projection, null, null);
                        Log.d(TAG, "sms threadId " + threadId);
                        if (threadId > 0 && showInCover) {
                            setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(id));
                        } else if (threadId > 0) {
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                            intent.setData(uri_thread_uri);
                        } else {
                            setDefaultMessageIntent(intent);
                        }
                    }
                }
                break;

            case CMAS:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                        Uri uri = Uri.parse("content://sms/cmas");
                        // The column names carry table prefixes, and the selection binds the same
                        // id to both sms._id and cmas.sms_id.
                        String[] projection = {"cmas.thread_id"};
                        String selection = "sms._id = ? and cmas.sms_id = ?";
                        String[] selectionargs = {id, id};
                        threadId = getThreadId(service, uri.buildUpon().appendPath(id).build(), projection, selection, selectionargs);
                        Log.d(TAG, "cmas threadId " + threadId);
                        if (threadId > 0 && showInCover) {
                            setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(id));
                        } else if (threadId > 0) {
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                            intent.setData(uri_thread_uri);
                        } else {
                            setDefaultMessageIntent(intent);
                        }
                    }
                }
                break;

            case CB_MSG:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                            Uri uri = Telephony.Sms.CONTENT_URI;
                            String[] projection = {"thread_id"};
                            // Cell broadcast messages are looked up in the SMS table and then
                            // handled exactly like SMS.
                            threadId = getThreadId(service, uri.buildUpon().appendPath(id).build(), projection, null, null);
                            Log.d(TAG, "cb msg threadId " + threadId);
                            if (threadId > 0 && showInCover) {
                                setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(id));
                            } else if (threadId > 0) {
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                                intent.setData(uri_thread_uri);
                            } else {
                                setDefaultMessageIntent(intent);
                            }
                    }
                }
                break;

            case WAP_PUSH:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                            // WAP push rows sit under the combined messaging URI, with a
                            // wap-push-messages path segment.
                            Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI,"wap-push-messages");
                            String[] projection = {"thread_id"};
                            threadId = getThreadId(service, uri.buildUpon().appendPath(id).build(), projection, null, null);
                            Log.d(TAG, "wap push threadId " + threadId);
                            if (threadId > 0 && showInCover) {
                                setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(id));
                            } else if (threadId > 0) {
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                                intent.setData(uri_thread_uri);
                            } else {
                                setDefaultMessageIntent(intent);
                            }
                    }
                }
                break;

            case DIRECTDISPLAYMESSAGE:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    // Here id is already a thread id, so no message lookup is done. The null test
                    // comes first, so Long.valueOf never sees null. A thread that is absent from
                    // the threads table falls back to the launcher intent.
                    String thread_id = id;
                    Log.d(TAG, "directDisplayMessage threadId " + thread_id);
                    if (thread_id != null && queryThreadExist(Long.valueOf(thread_id), service)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri_thread_uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(thread_id).build();
                        intent.setData(uri_thread_uri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
                break;

            case EMAIL:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                        // An explicit component is set, and the message id goes in as a long
                        // extra; a non-numeric id throws NumberFormatException.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.email", "com.android.email.activity.Welcome");
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra("com.android.email.MessageView_message_id", Long.valueOf(id));
                        intent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");
                    }
                }
                break;

            case CALENDAR:
                // The id check wraps both request types; with any other request type the intent
                // has ACTION_VIEW but no data.
                if (id != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    if (request_type == Model.RequestType.DETAIL_VIEW_TASK) {
                        intent.setClassName("com.android.calendar", "com.android.calendar.task.TaskInfoActivity");
                        // The task URI is built by string concatenation, while the event URI goes
                        // through ContentUris after the id is parsed as a long.
                        intent.setData(Uri.parse("content://com.android.calendar/tasks/" + id));
                    } else if (request_type == Model.RequestType.DETAIL_VIEW_EVENT) {
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(id));
                        intent.setData(uri);
                    }
                }
                break;

            case CONTACTS:
                // FAVORITES needs no id; a detail view opens the contact whose id is appended to
                // the contacts URI.
                if (request_type == Model.RequestType.FAVORITES) {
                    intent.setAction("com.android.contacts.action.LIST_STARRED");
                } else if(request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.contacts", "com.android.contacts.activities.ContactDetailActivity");
                        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
                        intent.setData(contact);
                    }
                }
                break;

            case SVOICE :
                // Set for every request type and id, including a null id.
                intent.setAction("com.svoice.action.smartrelay");
                intent.setPackage("com.samsung.svoiceprovider");
                break;

            case ACCUWEATHER:
                // The id is ignored, and the extra asks for the current location.
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    intent.setAction("com.samsung.sec.android.widgetapp.intent.action.MENU_DETAIL_GL");
                    intent.putExtra("searchlocation", "cityId:current");
                }
                break;

            case MOBILEMYSINGLE:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    // Integer.valueOf parses id as an int, so ids outside int range throw. The
                    // value -999 picks the approval intent, and any other id opens the mail view
                    // with that number as an extra.
                    if (id != null && Integer.valueOf(id) == -999) {
                        intent.setAction("com.sds.mobiledesk.intent.action.SHOW_NEWAPPROVAL");
                        intent.setClassName("com.sds.mobiledesk", "com.sds.mobiledesk.main.MainTabUI");
                        intent.putExtra("startTab", "Pending");
                        intent.putExtra("com.sds.mobiledesk.approval_id", -999);
                    } else if (id != null) {
                        intent.setAction("com.sds.mobiledesk.intent.action.SHOW_NEWMAIL");
                        intent.setClassName("com.sds.mobiledesk", "com.sds.mobiledesk.ui.mail.MailViewUI");
                        intent.putExtra("com.sds.mobiledesk.mail_id", Integer.valueOf(id));
                    }
                }
                break;

            case WALLET:
                if (request_type == Model.RequestType.DETAIL_VIEW) {
                    if (id != null) {
                        intent.setAction("com.sec.android.wallet.action.VIEW_TICKET");
                        // The ticket id is passed as the raw string, without being parsed.
                        intent.putExtra("TICKET_ID", id);
                        intent.putExtra("COME_B_PROJECT", true);
                    }
                }
                break;

            // Unknown applications return an empty intent.
            default:
                break;
            }

            // Runs after the switch, so every message type resolves only inside the messaging
            // package. This includes the launcher fallbacks and the null-id cases.
            if (application == Model.Applications.SMS || application == Model.Applications.MMS ||
                    application == Model.Applications.CB_MSG || application == Model.Applications.CMAS ||
                    application == Model.Applications.WAP_PUSH || application == Model.Applications.DIRECTDISPLAYMESSAGE ) {
                Log.e(TAG, "App is a message type");
                intent.setPackage("com.android.mms");
            }
            return intent;
        }

        /**
         * Turns the caller's intent into a MAIN intent with the LAUNCHER category. Together with
         * the package set later, this opens the messaging app's start screen when no thread was
         * found.
         */
        private static void setDefaultMessageIntent(Intent intent) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        /**
         * Replaces any action already set, and writes the thread id, the table URI string and the
         * message id as extras under the keys thread_id, NOTIFICATION_ITEM_URI and msg_id.
         */
        private static void setMissedMsgActivityIntent(Intent intent, long thread_id, String URI, long msgId) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setAction("com.android.mms.cover.MissedMsgActivity");
            intent.putExtra("thread_id", thread_id);
            intent.putExtra("NOTIFICATION_ITEM_URI", URI);
            intent.putExtra("msg_id", msgId);
        }

        /**
         * Returns the first row's thread_id column for the given URI and filter. It returns -1
         * when the query gives a null cursor or no rows. The finally block closes the cursor on
         * both the early return and the normal path.
         */
        @TargetApi(19)
        public static long getThreadId(Context service, Uri uri, String[] projection, String selection, String[] selectionArgs) {
            long threadId = -1;
            Cursor cursor = SqliteWrapper.query(service, service.getContentResolver(), uri,
                    projection, selection, selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "cursor = null");
                return -1;
            }
            try {
                if (cursor.moveToFirst()) {
                    threadId = cursor.getLong(cursor.
                            getColumnIndex("thread_id"));
                } else {
                    Log.e(TAG, "thread id not found");
                    return -1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return threadId;
        }

        public static boolean queryThreadExist(long threadId, Context service) {
            boolean exist = false;
            // The thread id is written straight into the selection as a number, with no selection
            // arguments, and only the _id column is fetched.
            Cursor c = service.getContentResolver().query(sAllThreadsUri, new String[] {
                    "_id" }, "_id=" + Long.toString(threadId), null, null);
                    if (c == null) {
                        return exist;
                    } else {
                        try {
                            // Any row means the thread exists; a null cursor counts as not
                            // existing.
                            if (c.getCount() > 0) {
                                exist = true;
                            }
                        } finally {
                            if (c != null)
                                c.close();
                        }
                    }
                    return exist;
        }

}
