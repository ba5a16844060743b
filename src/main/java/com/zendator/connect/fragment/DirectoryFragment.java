/*
 * Shows a searchable list of staff contacts downloaded as JSON. onViewCreated starts fetchStaff,
 * which builds a Retrofit client with a connectivity interceptor and runs the request on the IO
 * scheduler. The result comes back on the main thread to showStaff, or to handleError if the
 * request fails. showStaff copies each record through the static staffRows table into staffList
 * and binds a ContactAdapter whose filter runs on search submit. Pull-to-refresh replaces this
 * fragment with a fresh instance, which fetches again; the pending request is held in
 * mCompositeDisposable until onDestroyView clears it.
 */
package com.zendator.connect.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.models.ContactStaff;
import com.zendator.connect.other.ContactStaffApi;

import app.adapter.ContactAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends Fragment {
    /**
     * Static, so every instance shares it; rebuilt to the response size on each successful fetch,
     * with columns 0 to 4 holding name, designation, department, email and phone.
     */
    public static String[][] staffRows;
    /**
     * Records are only appended here, never removed; the adapter is given this same list object.
     */
    public ArrayList<ContactStaff> staffList = new ArrayList<ContactStaff>();
    /**
     * Holds the fetch subscription so onDestroyView can cancel it before the view goes away.
     */
    io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    public DirectoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    /**
     * The layout must contain the ids progressbar, mSearch, myRecycler and rl, which the other
     * methods look up through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here rather than in onCreate because fetchStaff calls getView(), which is only
        // non-null once onCreateView has returned the view.
        fetchStaff();
        try {
            // The refresh layout is looked up through the activity; if it is missing, the
            // resulting exception is caught and logged, and the list still loads without
            // pull-to-refresh.
            final SwipeRefreshLayout swipeRefresh = getActivity().findViewById(R.id.swipeToRefresh4);
            swipeRefresh.setColorSchemeResources(R.color.spinnerbacktint1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The progress bar doubles as a busy flag: while a fetch is showing
                            // it, a refresh only stops the spinner instead of reloading.
                            if (getView().findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE) {
                                SpannableString s = new SpannableString("Directory");
                                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
                                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                // Keeps the drawer's checked item (index 1) and MainActivity's
                                // static tab and tag in step with this screen.
                                navigationView.getMenu().getItem(1).setChecked(true);
                                MainActivity.selectedTab = 1;
                                MainActivity.currentTag = "photos";
                                Fragment fragment = new DirectoryFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                // Replacing the fragment with a new instance is what triggers the
                                // new fetch; commitAllowingStateLoss lets the transaction go
                                // through even after the activity has saved its state.
                                transaction.replace(R.id.frame, fragment, MainActivity.currentTag);
                                transaction.commitAllowingStateLoss();
                                swipeRefresh.setRefreshing(false);
                            }
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 10);
                    // The spinner is also stopped at once, so it never stays visible for the 10 ms
                    // delay.
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            Log.d("NotificationsFragment", "onViewCreated Swipe Refresh: " + e);
        }

    }

    /**
     * Builds a new client for every call; the base URL must end in a slash for Retrofit to accept
     * it.
     */
    public void fetchStaff() {
        okhttp3.OkHttpClient.Builder httpClient = new okhttp3.OkHttpClient.Builder();
        httpClient.addInterceptor(new ConnectivityInterceptor(getActivity()));

        okhttp3.OkHttpClient client = httpClient.build();

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl( "https://www.university.example/andr/json/");
        retrofit.client(client);
        retrofit.addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofit.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        ContactStaffApi requestInterface = retrofit.build().create(ContactStaffApi.class);

        // Made visible before subscribing; showStaff or handleError hides it again.
        getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

        // subscribeOn moves the network call onto the IO scheduler, and observeOn delivers
        // showStaff or handleError on the main thread so both can change views.
        mCompositeDisposable.add(
                requestInterface.getContactStaff()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(staffList -> showStaff(staffList), err -> handleError(err))
        );
    }

    /**
     * A NoInternetException gets a snackbar, and any other error gets a toast; both hide the
     * progress bar. If showing that feedback throws, the catch shows the connection snackbar
     * instead.
     */
    private void handleError(Throwable err) {
        try {
            if(err instanceof NoInternetException) {
                getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.rl), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            else {
                Toast.makeText(getActivity(), "Something Went Wrong. Please try again...", Toast.LENGTH_LONG).show();
                getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e) {
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.rl), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    private void showStaff(List<ContactStaff> list) {
        // An empty response gives a zero-length table, so no rows are added and the adapter is
        // bound with the existing list.
        staffRows = new String[list.size()][5];

        for(int i = 0; i < list.size(); i++) {
            staffRows[i][0] = list.get(i).getStname();
            staffRows[i][1] = list.get(i).getDesignation();
            staffRows[i][2] = list.get(i).getDepartment();
            staffRows[i][3] = list.get(i).getEmail();
            staffRows[i][4] = list.get(i).getPhone();
        }

        // The second pass builds new ContactStaff objects from the table rather than reusing the
        // response objects.
        for(int i = 0; i < list.size(); i++) {
            ContactStaff staff = new ContactStaff();
            staff.setStname(staffRows[i][0]);
            staff.setDesignation(staffRows[i][1]);
            staff.setDepartment(staffRows[i][2]);
            staff.setEmail(staffRows[i][3]);
            staff.setPhone(staffRows[i][4]);

            staffList.add(staff);

        }
        try {
           final SearchView searchView = getView().findViewById(R.id.mSearch);
              searchView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Clicking anywhere on the collapsed search view expands it for typing.
                      searchView.setIconified(false);
                  }
              });

        RecyclerView myRecyclerView = getView().findViewById(R.id.myRecycler);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
          final ContactAdapter adapter =  new ContactAdapter(getActivity(), staffList);
        myRecyclerView.setAdapter(adapter);
          // Filtering happens only in onQueryTextSubmit(); onQueryTextChange() leaves the list unchanged while text is typed.
          searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
              @Override
              public boolean onQueryTextSubmit(String query) {
                    adapter.getFilter().filter(query);
                  // Returning false leaves SearchView free to run its default submit handling
                  // after the filter starts.
                  return false;
              }

              @Override
              public boolean onQueryTextChange(String newText) {
                  return false;
              }
          });

        } catch (NullPointerException e) {
        }
        try {
            getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        }
        catch(Exception e) {

        }
    }


    @Override
    public void onDestroyView() {
        // clear() cancels a fetch still in flight so its callbacks never reach a destroyed view,
        // and leaves the container usable if the view is created again.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
