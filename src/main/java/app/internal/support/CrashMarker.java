package app.internal.support;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import requests.RequestTracker;
import storage.FileLocator;
import tasks.CompletionListener;
import tasks.CompletionSource;
import tasks.TaskResult;

// Pairs an owner with a payload; each interface method reads them as its own types.
// Also creates marker files for crash reporting.
public class CrashMarker implements SessionCallback, com.google.android.play.core.assetpacks.b1_2, CompletionListener {
  public final Object payload;
  public final Object owner;

  public CrashMarker(Object owner, Object payload) {
    this.owner = owner;
    this.payload = payload;
  }

  public CrashMarker(String markerName, FileLocator fileStore) {
    this.payload = markerName;
    this.owner = fileStore;
  }

  // Keeps, per requested pack name, the entry with the highest version.
  @Override
  public Object a() {
    com.google.android.play.core.assetpacks.c1 packs = (com.google.android.play.core.assetpacks.c1) this.owner;
    List stalePacks = (List) this.payload;
    Objects.requireNonNull(packs);
    HashMap newestPacks = new HashMap();
    for (com.google.android.play.core.assetpacks.z0_2 pack
        : (Collection<com.google.android.play.core.assetpacks.z0_2>) packs.e.values()) {
      String packName = pack.c.a;
      if (stalePacks.contains(packName)) {
        com.google.android.play.core.assetpacks.z0_2 known =
            (com.google.android.play.core.assetpacks.z0_2) newestPacks.get(packName);
        int knownVersion = known == null ? -1 : known.a;
        if (knownVersion < pack.a) {
          newestPacks.put(packName, pack);
        }
      }
    }
    return newestPacks;
  }

  @Override
  public RequestBundle attach(RequestParams requestParams) {
    ((RequestBundle) this.owner).put((String) this.payload, requestParams);
    return (RequestBundle) this.owner;
  }

  @Override
  public void detach(TaskResult result) {
    RequestTracker owner = (RequestTracker) this.owner;
    CompletionSource payload = (CompletionSource) this.payload;
    synchronized (owner.lock) {
      owner.pendingSources.remove(payload);
    }
  }

  public boolean createMarkerFile() {
    try {
      return markerFile().createNewFile();
    } catch (IOException e) {
      Log.e(
          "FirebaseCrashlytics",
          androidx.activity.result.a_2.j("Error creating marker: ").append((String) this.payload).toString(),
          e);
      return false;
    }
  }

  public File markerFile() {
    return ((FileLocator) this.owner).locate((String) this.payload);
  }
}
