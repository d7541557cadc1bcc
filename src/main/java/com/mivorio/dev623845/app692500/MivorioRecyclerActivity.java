/*
 * A dashboard whose grid lists activities by class name. onCreate builds a grid with a base span
 * count of 2 and hands the names to TileAdapter, which labels each tile from the manifest and
 * starts that activity on a tap.
 */
package com.mivorio.dev623845.app692500;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the screens named by getActivityClassNames() as tiles in a grid; a tap opens the screen.
 */
public abstract class MivorioRecyclerActivity extends AppCompatActivity {

    /**
     * Class names relative to the app package.
     */
    public abstract String[] getActivityClassNames();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        recyclerView.setAdapter(new TileAdapter(getActivityClassNames()));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    final class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        TileAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough for a view that
            // needs no extra fields.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Example: the name Gallery111097 becomes the package name, a dot, then Gallery111097.
            final ComponentName component = new ComponentName(MivorioRecyclerActivity.this, getPackageName() + '.' + classNames[position]);
            // The cast requires the root view of dashboard_tile to be a TextView.
            TextView tile = (TextView) holder.itemView;
            try {
                // The label is the activity's manifest label. If no activity has that name, the
                // raw class name is shown instead.
                tile.setText(getPackageManager().getActivityInfo(component, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                tile.setText(classNames[position]);
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The component is built at bind time and captured by the listener, so a
                    // rebound holder gets a new listener for its new position.
                    ActivityLauncher.launch(MivorioRecyclerActivity.this, new Intent().setComponent(component));
                }
            });
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }
}
