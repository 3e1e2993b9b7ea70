/*
 * Wraps network requests and route database lookups in RxJava Observables built with
 * Observable.create, so no work starts until a subscriber arrives, and each subscription runs the
 * work again. Every request callback checks isUnsubscribed, then either emits the response and
 * completes, or forwards the status throwable as an error. getTrackInfo adds a cache layer: it
 * reads a track JSON file whose path is stored on the route's database row. If that fails it falls
 * back to the server, then writes the reply to disk and records the file path on the row. The
 * static lock serializes those file reads and writes across all model instances.
 */
package com.sytevel.orienteering.main.home.details.contract;

import android.content.Context;
import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.utils.FilePathUtil;
import com.google.gson.Gson;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class RunRecordDetailModel {

  /**
   * Used for both the cache read and the cache write in getTrackInfo, so the cached file holds
   * Gson's default JSON form of TrackInfoResponse.
   */
  private Gson gson = new Gson();

  /**
   * Each subscription sends one MapInfoRequest. session goes into the request's session field and
   * from there into its sessionKey header.
   */
  public Observable<MapInfoResponse> getMapInfo(final String actId, final String actLevelId, final String session) {
    return Observable.create(new Observable.OnSubscribe<MapInfoResponse>() {
      @Override
      public void call(final Subscriber<? super MapInfoResponse> subscriber) {
        MapInfoRequest request = new MapInfoRequest(new IRequestCallBack<MapInfoResponse>() {
          @Override
          public void onResponse(BaseStatus status, MapInfoResponse response) {
            if (!subscriber.isUnsubscribed()) {
              if (status.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
              } else {
                subscriber.onError(status.getThrowable());
              }
            }
          }
        });

        request.actId = actId;
        request.actLevelId = actLevelId;
        request.session = session;

        request.exec();
      }
    });
  }

  /**
   * Runs the database lookup on the subscribing thread, emits whatever it returns without a null
   * check, then completes. No error is signalled.
   */
  public Observable<RouteInfoEntity> getRouteInfo(final String routeId, final String session) {
    return Observable.create(new Observable.OnSubscribe<RouteInfoEntity>() {
      @Override
      public void call(Subscriber<? super RouteInfoEntity> subscriber) {
        RouteInfoEntity routeInfoEntity = DBRouteHelper.getsInstance().getRouteInfoByRouteId(routeId);

        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(routeInfoEntity);
          subscriber.onCompleted();
        }
      }
    });
  }

  /**
   * Static, so every model instance shares it. It guards the file read and also the file write
   * plus path update in getTrackInfo, so a read does not overlap a write made through this class.
   */
  private static Object localFileReadLock = new Object();

  public Observable<TrackInfoResponse> getTrackInfo(Context context, final String routeId, final String session) {
    // 先查询本地缓存文件
    final File trackFileDir = FilePathUtil.generateTrackFileDir(context);

    return Observable.create(new Observable.OnSubscribe<TrackInfoResponse>() {
      @Override
      public void call(final Subscriber<? super TrackInfoResponse> subscriber) {
        RouteInfoEntity routeInfoEntity = DBRouteHelper.getsInstance().getRouteInfoByRouteId(routeId);
        if (routeInfoEntity != null) {
          // The cache is used only when the row exists, has a non-empty track path, and the file
          // parses to a non-null response. Any read or parse exception is logged and treated as a
          // miss.
          if (!TextUtils.isEmpty(routeInfoEntity.getTrack_file_path())) {
            TrackInfoResponse trackInfoResponse = null;
            synchronized (localFileReadLock) {
              try {
                String routeInfo = FileUtils.readTextFile(routeInfoEntity.getTrack_file_path());
                if (!TextUtils.isEmpty(routeInfo)) {
                  trackInfoResponse = gson.fromJson(routeInfo, TrackInfoResponse.class);
                }
              } catch (Exception e) {
                Lg.e("加载本地路径数据异常", e);
              }
            }

            if (trackInfoResponse != null) {
              if (!subscriber.isUnsubscribed()) {

                Lg.d("获取本地路径数据成功: " + routeInfoEntity.getTrack_file_path());
                subscriber.onNext(trackInfoResponse);
                subscriber.onCompleted();
                return;
              }
            }
          }
        }

        // Copied to a final local so the anonymous callback can capture it. It may be null, in
        // which case the reply is emitted but not cached.
        final RouteInfoEntity entity = routeInfoEntity;

        final TrackInfoRequest request = new TrackInfoRequest(new IRequestCallBack<TrackInfoResponse>() {
          @Override
          public void onResponse(BaseStatus status, TrackInfoResponse response) {
            if (!subscriber.isUnsubscribed()) {
              if (status.isSuccessful()) {
                // 写到本地；本地无存储路径时放弃本地存储
                if (entity != null && trackFileDir != null) {
                  String trackInfoResponse = gson.toJson(response);

                  synchronized (localFileReadLock) {
                    // The name comes from generateTrackFileName, so a repeat fetch for the same
                    // route maps to the same file.
                    File trackFile = new File(trackFileDir, generateTrackFileName(entity));
                    FileUtils.writeTextFile(trackInfoResponse, trackFile.getAbsolutePath());

                    Lg.d("保存本地路径信息：" + trackFile.getAbsolutePath());

                    // The new path is set on the in-memory row inside the lock, then persisted by
                    // updateRouteInfo outside it. After that, the next getTrackInfo for this route
                    // can read the file instead of calling the server.
                    entity.setTrack_file_path(trackFile.getAbsolutePath());
                  }

                  DBRouteHelper.getsInstance().updateRouteInfo(entity);
                }

                subscriber.onNext(response);
                subscriber.onCompleted();
              } else {
                subscriber.onError(status.getThrowable());
              }
            }
          }
        });

        request.routeId = routeId;
        request.session = session;

        request.exec();
      }
    });
  }

  /**
   * Joins run type and route id with an underscore. For example, run type 1 and route id "r9" give
   * "1_r9".
   */
  private String generateTrackFileName(RouteInfoEntity routeInfoEntity) {
    return routeInfoEntity.getRun_type() + "_" + routeInfoEntity.getRoute_id();
  }

  /**
   * Sends one ShareInfoRequest with the given type, share number and activity id, and emits its
   * reply.
   */
  public Observable<ShareInfoResponse> getShareInfo(final String shareType, final String shareNo, final String actId) {
    return Observable.create(new Observable.OnSubscribe<ShareInfoResponse>() {
      @Override
      public void call(final Subscriber<? super ShareInfoResponse> subscriber) {
        ShareInfoRequest request = new ShareInfoRequest(new IRequestCallBack<ShareInfoResponse>() {
          @Override
          public void onResponse(BaseStatus status, ShareInfoResponse response) {
            if (!subscriber.isUnsubscribed()) {
              if (status.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
              } else {
                subscriber.onError(status.getThrowable());
              }
            }
          }
        });
        request.type = shareType;
        request.shareNo = shareNo;
        request.actId = actId;

        request.exec();
      }
    });
  }


  /**
   * Looks up the row by its numeric database id, then asks the server for the track of that row's
   * route id, bypassing the file cache for both reading and writing. A missing row yields a single
   * null item and completion instead of an error, so subscribers must accept null.
   */
  public Observable<TrackInfoResponse> loadTrackRemote(final Long routeInfoId, final String session) {
    return Observable.create(new Observable.OnSubscribe<TrackInfoResponse>() {
      @Override
      public void call(final Subscriber<? super TrackInfoResponse> subscriber) {
        RouteInfoEntity routeInfoEntity = DBRouteHelper.getsInstance().getRouteInfoById(routeInfoId);

        if (routeInfoEntity == null) {
          if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(null);
            subscriber.onCompleted();
          }

          return;
        }

        final TrackInfoRequest request = new TrackInfoRequest(new IRequestCallBack<TrackInfoResponse>() {
          @Override
          public void onResponse(BaseStatus status, TrackInfoResponse response) {
            if (!subscriber.isUnsubscribed()) {
              if (status.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
              } else {
                subscriber.onError(status.getThrowable());
              }
            }
          }
        });

        request.routeId = routeInfoEntity.getRoute_id();
        request.session = session;

        request.exec();
      }
    });
  }

  /**
   * Sends one GetShareRoutePointRequest for the given share number and emits its reply.
   */
  public Observable<GetShareRoutePointResponse> loadSharedCheckPointInfo(final String shareNum) {
    return Observable.create(new Observable.OnSubscribe<GetShareRoutePointResponse>() {
      @Override
      public void call(final Subscriber<? super GetShareRoutePointResponse> subscriber) {
        GetShareRoutePointRequest request = new GetShareRoutePointRequest(new IRequestCallBack<GetShareRoutePointResponse>() {
          @Override
          public void onResponse(BaseStatus status, GetShareRoutePointResponse response) {
            if (!subscriber.isUnsubscribed()) {
              if (status.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
              } else {
                subscriber.onError(status.getThrowable());
              }
            }
          }
        });

        request.shareNo = shareNum;

        request.exec();
      }
    });
  }
}
