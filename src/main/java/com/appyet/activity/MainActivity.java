package com.appyet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.saudi.football.Alhilal_News.R;

import app.core.util.ColorUtil;
import app.home.adapter.HomeListAdapter;
import app.main.ui.HomeModel;

/**
 * The start: the home list of the app's modules; a tapped module shows its screen, back returns.
 */
public class MainActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public RecyclerView homeList;
    public HomeModel homeModel;
    public Module module;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        boolean dark = appContext.themeManager.isDarkTheme();
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));

        toolbar = findViewById(R.id.toolbar);
        String barColor = appContext.themeManager.getTheme().ActionBarBgColor;
        findViewById(R.id.app_bar).setBackgroundColor(Color.parseColor(barColor));
        toolbar.setTitleTextColor(ColorUtil.getContrastColor(barColor));
        setSupportActionBar(toolbar);

        homeModel = new HomeModel(appContext);
        homeList = findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeModel.adapter = new HomeListAdapter(appContext, homeModel, homeModel.getEntries(), R.layout.home_list_item, false, dark);
        homeList.setAdapter(homeModel.adapter);
        homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = homeList.getChildAdapterPosition(v);
                    if (position >= 0) openModule(appContext.moduleManager.getModule(homeModel.adapter.getItem(position).moduleId));
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        showHome();
    }

    public void showHome() {
        module = null;
        setTitle(R.string.app_name);
        homeList.setVisibility(View.VISIBLE);
        findViewById(R.id.main_frame).setVisibility(View.GONE);
    }

    /** Shows a module's screen in place of the home; rows that are no module are ignored. */
    public void openModule(Module module) {
        if (module == null) return;
        this.module = module;
        homeModel.selectedModuleId = module.id;
        homeModel.adapter.setItems(homeModel.getEntries());
        setTitle(module.title);
        homeList.setVisibility(View.GONE);
        findViewById(R.id.main_frame).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (module != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
