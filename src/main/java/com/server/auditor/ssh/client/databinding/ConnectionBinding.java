/*
 * Declares the data-binding base for a connection layout. The protected fields hold the values the
 * layout binds: the connection, its local and remote properties, the history details view model, a
 * Boolean flag, a title and a subtitle. Each abstract setter is left to a concrete subclass that
 * stores its value.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.server.auditor.ssh.client.history.HistoryDetailsFragment;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

public abstract class ConnectionBinding extends ViewDataBinding {
  protected Connection connection;

  protected ConnectionProperties properties;

  protected ConnectionRemoteProperties remoteProperties;

  protected HistoryDetailsFragment.HistoryDetailsViewModel state;

  protected Boolean flag;

  protected String title;

  protected String subtitle;

  public final LinearLayout container;

  /**
   * Passes the binding component, root view and local field count to ViewDataBinding, and keeps
   * the container layout as a public final reference for callers.
   */
  protected ConnectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  public abstract void setConnection(Connection connection);

  public abstract void setProperties(ConnectionProperties properties);

  public abstract void setRemoteProperties(ConnectionRemoteProperties remoteProperties);

  public abstract void setState(HistoryDetailsFragment.HistoryDetailsViewModel state);

  public abstract void setFlag(Boolean flag);

  public abstract void setTitle(String title);

  public abstract void setSubtitle(String subtitle);
}
