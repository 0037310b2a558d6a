/*
 * Downloads every image of one Pack in a single request and stores each image on disk and in the
 * database. downloadPacks stores the session and starts a PackImageTask on the thread pool. The
 * task fills packUrlTemplate from the pack and streams the JSON reply with JsonReader. For each
 * entry in the utils, actors and scenes arrays, it finds the matching card item, actor or
 * background in the pack by name and passes it to saveImage. saveImage checks the MD5 digest,
 * writes the bytes and records the entity through a saver chosen by its type, and the TaskResult
 * reaches the callback on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorRemover;
import ir.bratevan.android.wonderfulkafshdoozak.dao.SceneImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.EntityFactory;
import ir.bratevan.android.wonderfulkafshdoozak.model.ImageEntity;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.codec.Base64Codec;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.common.callback.Callback;

/**
 * Downloads the images of a pack and stores them on disk.
 */
public class PackImageDownloader {

    private static final String TAG = PackImageDownloader.class.getName() ;

    /**
     * Set by each downloadPacks call from its argument, then read by the running task for auth,
     * storage and database access.
     */
    AppSession appState ;
    /**
     * Public and mutable. requestPacks swaps the three braced placeholders with String.replace, so
     * a template lacking one of them never receives that value. Example: a pack named animals at
     * rev 3 with detail gives packName=animals&rev=3&hasDetail=true.
     */
    public String packUrlTemplate = "http://www.game-server.example/api/image/packs?packName={PACK_NAME}&rev={REV}&hasDetail={HAS_DETAIL}" ;

    private class PackImageTask extends AsyncTask<Pack, Void, TaskResult> {
        private final String TAG = PackImageTask.class.getName() ;
        private final Callback<TaskResult> callback ;

        PackImageTask(Callback<TaskResult> callback) {
            this.callback = callback ;
        }

        /**
         * Decodes the Base64 text and requires the MD5 hex of the decoded bytes to equal
         * messageDigest exactly, as a case-sensitive string, before anything is written. Any
         * failure here, whether a digest mismatch, a write error or a non-zero saver result,
         * leaves as a RuntimeException naming the entity. That exception stops the whole pack in
         * requestPacks.
         */
        private void saveImage(ImageEntity entity, String imageData, String messageDigest) {
            try {
                byte[] bytes = Base64Codec.decode(imageData) ;
                if(!messageDigest.equals(KafshCrypto.md5Hex(bytes))) {
                    Log.e(TAG, "image is corrupt, entity name is :  " + entity.getName()) ;
                    throw new RuntimeException("image is corrupt, entity name is :  " + entity.getName()) ;
                }

                // The entity is marked as no longer pending and as stored in an external file
                // before its bytes are written and before the saver below records it.
                entity.setUpdatePending(false) ;
                entity.setStorageType(StorageType.EXT_FILE) ;
                OutputStream os = appState.game.getStorage().openOutput(entity);
                // The inner finally closes the stream even when write fails; the write error then
                // reaches the outer catch.
                try {
                    os.write(bytes);
                } finally {
                    os.close();
                }
                // 0 means saved. An entity of none of the three types keeps 0, so only its file is
                // written and it is logged as saved.
                int result = 0 ;
                if(entity instanceof Actor) {
                    result = new ActorImageSaver(((Actor) entity).getPack())
                            .save((Actor)entity, appState.database) ;
                } else if(entity instanceof Background) {
                    result = new SceneImageSaver(((Background) entity).getPack())
                            .save((Background)entity, appState.database) ;
                } else if(entity instanceof CardItem) {
                    // Card items go through ActorRemover's save, which has the same call shape as
                    // the two image savers above.
                    result = new ActorRemover(((CardItem) entity).getPack())
                            .save((CardItem)entity, appState.database) ;
                }
                if(result != 0) {
                    Log.d(TAG, "cannot save image of entity with name : " +  entity.getName());
                    throw new RuntimeException("cannot save image of entity with name : " +  entity.getName());
                } else {
                    Log.d(TAG, "entity with name " +  entity.getName() + " is saved successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "error in writing image data on disk for entity : " + entity.getName());
                throw new RuntimeException("error in writing image data on disk for entity : " + entity.getName());
            }
        }

        /**
         * Only packList[0] is fetched. The status starts as ERROR and becomes SUCCESS only after
         * the whole reply has been parsed and every image saved. A saveImage failure is caught by
         * the Throwable clause, so images saved before it stay on disk while the task reports
         * ERROR.
         */
        protected TaskResult requestPacks(Pack... packList) {
            TaskResult result = new TaskResult() ;
            result.setStatus(ResultStatus.ERROR) ;

            HttpClient httpClient = new DefaultHttpClient();
            Pack pack = packList[0] ;
            String packUrl = packUrlTemplate.replace("{PACK_NAME}", pack.getName()) ;
            packUrl = packUrl.replace("{REV}", String.valueOf(pack.getRev())) ;
            packUrl = packUrl.replace("{HAS_DETAIL}", String.valueOf(pack.isHasDetail())) ;
            HttpGet get = new HttpGet(packUrl);

            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(appState.getUser().getEmail(), appState.getUser().getServerKey()));
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("Content-Type", "application/json") ;
                get.setHeader("evaluation", "premium") ;
                HttpResponse response = httpClient.execute(get);

                switch (response.getStatusLine().getStatusCode()) {
                    case 200:
                        // Streams the body token by token, decoded as UTF-8, instead of reading it
                        // into one string first.
                        JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                        try {
                        reader.beginObject() ;
                        String objectName ;
                        // The top-level object may hold utils, actors and scenes in any order;
                        // each is either an array of image entries or JSON null, which nextNull
                        // consumes.
                        while (reader.hasNext()) {
                            objectName = reader.nextName() ;
                            if(objectName.equals("utils")) {
                                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                    reader.beginArray() ;
                                    // for each object in array:
                                    String entityName ;
                                    while (reader.hasNext()) {
                                        reader.beginObject() ;
                                        // Entry fields are read by position, not looked up by key:
                                        // name first, then imageResponse, whose object holds
                                        // imageData followed by messageDigest.
                                        if(reader.nextName().equals("name")) {
                                            entityName = reader.nextString() ;
                                            if(reader.nextName().equals("imageResponse")) {
                                                reader.beginObject() ;
                                                String imageData = "" ;
                                                if(reader.nextName().equals("imageData")) {
                                                    imageData = reader.nextString() ;
                                                }
                                                String messageDigest = "" ;
                                                if(reader.nextName().equals("messageDigest")) {
                                                    messageDigest = reader.nextString() ;
                                                }
                                                reader.endObject() ;
                                                // utils entries are matched by name against the
                                                // pack's card items.
                                                saveImage(EntityFactory.find(pack.getCardItems(), entityName),
                                                        imageData,
                                                        messageDigest) ;
                                            }
                                        }
                                        reader.endObject() ;
                                    }
                                    reader.endArray() ;
                                } else {
                                    reader.nextNull();
                                }
                            } else if(objectName.equals("actors")) {
                                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                    reader.beginArray() ;
                                    // for each object in array:
                                    String entityName ;
                                    while (reader.hasNext()) {
                                        reader.beginObject() ;
                                        if(reader.nextName().equals("name")) {
                                            entityName = reader.nextString() ;
                                            if(reader.nextName().equals("imageResponse")) {
                                                reader.beginObject() ;
                                                String imageData = "" ;
                                                if(reader.nextName().equals("imageData")) {
                                                    imageData = reader.nextString() ;
                                                }
                                                String messageDigest = "" ;
                                                if(reader.nextName().equals("messageDigest")) {
                                                    messageDigest = reader.nextString() ;
                                                }
                                                reader.endObject() ;
                                                // actors entries are matched by name against the
                                                // pack's actors.
                                                saveImage(EntityFactory.find(pack.getActors(), entityName),
                                                        imageData,
                                                        messageDigest) ;
                                            }
                                        }
                                        reader.endObject() ;
                                    }
                                    reader.endArray() ;
                                } else {
                                    reader.nextNull();
                                }
                            }   else if(objectName.equals("scenes")) {
                                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                    reader.beginArray() ;
                                    // for each object in array:
                                    String entityName ;
                                    while (reader.hasNext()) {
                                        reader.beginObject() ;
                                        if(reader.nextName().equals("name")) {
                                            entityName = reader.nextString() ;
                                            if(reader.nextName().equals("imageResponse")) {
                                                reader.beginObject() ;
                                                String imageData = "" ;
                                                if(reader.nextName().equals("imageData")) {
                                                    imageData = reader.nextString() ;
                                                }
                                                String messageDigest = "" ;
                                                if(reader.nextName().equals("messageDigest")) {
                                                    messageDigest = reader.nextString() ;
                                                }
                                                reader.endObject() ;
                                                // scenes entries are matched by name against the
                                                // pack's backgrounds.
                                                saveImage(EntityFactory.find(pack.getBackgrounds(), entityName),
                                                        imageData,
                                                        messageDigest) ;
                                            }
                                        }
                                        reader.endObject() ;
                                    }
                                    reader.endArray() ;
                                } else {
                                    reader.nextNull();
                                }
                            }
                        }
                        reader.endObject() ;
                        } finally {
                        // Closing the reader and consuming the entity happen even when parsing or
                        // saving throws, before the outer handlers set the status.
                        reader.close() ;
                        response.getEntity().consumeContent() ;
                        }
                        result.setStatus(ResultStatus.SUCCESS) ;
                        break;
                    case 1401 : //UnAuthorised
                        result.setStatus(ResultStatus.UNAUTHORIZED) ;
                        break ;
                    // Any code other than 200 and 1401 is ERROR, and the body is then left unread.
                    default: // OTHER
                        result.setStatus(ResultStatus.ERROR) ;
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR) ;
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get packs") ;
                result.setStatus(ResultStatus.NETWORK_ERROR) ;
            } catch (Throwable t) {
                Log.e(TAG, "Unknown Exception in get Packs", t);
                result.setStatus(ResultStatus.ERROR) ;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return result ;
        }

        protected void deliver(TaskResult packList) {
            callback.onResult(packList);
        }

        @Override
        protected TaskResult doInBackground(Pack... packList) {
            return requestPacks(packList) ;
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult) ;
        }
    }

    /**
     * Tries the thread pool executor, so several packs can download at once. If that throws, the
     * error is logged and a new task is started with execute(), because a task object can run only
     * once.
     */
    public void downloadPacks(Pack pack, AppSession appState, final Callback<TaskResult> callback) {
        this.appState = appState  ;

        try {
            new PackImageTask(callback).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, pack);
        } catch (Exception e) {
            Log.e(TAG, "error occurred in executing async task", e);
            new PackImageTask(callback).execute(pack);
        }
    }
}
