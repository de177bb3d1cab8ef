/*
 * Lists the session user's payment cards in a pull-to-refresh RecyclerView and lets the user
 * delete, toggle or edit a card, or open a web page to add one. onCreateView binds the views,
 * setupViews wires the listeners and the adapter, and loadCards(true) then fetches the list with a
 * GET request. Each card action sends a PUT or DELETE request and, when the response has no error
 * code, reloads the whole list.
 */
package app.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManageFragment extends BaseFragment implements View.OnClickListener
{
  private SwipeRefreshLayout swipeRefresh;
  private RecyclerView recyclerView;
  private TextView autoPaymentText;
  private ConstraintLayout emptyLayout;
  private ImageView addCardButton;
  private ImageView addCardButton2;
  private CardAdapter cardAdapter;
  /**
   * Set to TRUE right after a request is dispatched, and back to FALSE in every callback path and
   * when request setup throws.
   */
  Boolean isLoading = Boolean.FALSE;
  /**
   * index holds the size of the last response, offset the running total of cards received, and
   * count a copy of offset that drives the empty-state views.
   */
  private Models.Paging pageInfo = new Models.Paging();

  private void setupViews()
  {
    // Both start hidden; the first successful response shows exactly one of them, depending on
    // whether any cards came back.
    this.autoPaymentText.setVisibility(View.GONE);
    this.emptyLayout.setVisibility(View.GONE);
    this.addCardButton.setOnClickListener(this);
    this.addCardButton2.setOnClickListener(this);
    // Pull-to-refresh always reloads from the first card.
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        CardManageFragment.this.loadCards(true);
      }
    });
    (this.cardAdapter = new CardAdapter(getActivity())).setOnCardActionListener(new CardAdapter.OnCardActionListener()
    {
      @Override
      public void onDelete(Models.SpayInfo card)
      {
        // Delete sends a DELETE with no body; toggle and edit send a PUT whose JSON body carries
        // either a state or a new value, with the other left null.
        CardManageFragment.this.requestCardAction("DELETE", card, null, null);
      }

      @Override
      public void onToggle(Models.SpayInfo card)
      {
        CardManageFragment.this.requestCardAction("PUT", card, null, card.posYn.equals("") ? "" : "");
      }

      @Override
      public void onEdit(Models.SpayInfo card, String value)
      {
        CardManageFragment.this.requestCardAction("PUT", card, value, null);
      }
    });
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    this.recyclerView.setLayoutManager(manager);
    this.recyclerView.setAdapter(this.cardAdapter);
  }

  public static CardManageFragment newInstance()
  {
    return new CardManageFragment();
  }

  /**
   * Builds and dispatches one card request: PUT goes out as request 2102 with a JSON body from
   * ParamBuilder.buildSpayJson, and any other method as request 2103 without a body. The path
   * holds the user number, then the card's spayCardNo.
   */
  private void requestCardAction(String method, Models.SpayInfo card, String value, String state)
  {
    try
    {
      ApiRequest request = new ApiRequest(getActivity(), true, new ApiRequest.ApiCallback()
      {
        @Override
        public void onFailure(IOException e)
        {
          CardManageFragment.this.isLoading = Boolean.FALSE;
        }

        @Override
        public void onResponse(Response response) throws Exception
        {
          try
          {
            JSONObject object = new JSONObject(response.body().string());
            // A non-null code field marks a server error, shown through ApiRequest.showError with
            // codeMsg or an empty message; without it the action succeeded and the list reloads
            // from the start.
            if (!object.isNull("code"))
              ApiRequest.showError(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "",
                  CardManageFragment.this.getActivity());
            else
              CardManageFragment.this.loadCards(true);
            CardManageFragment.this.isLoading = Boolean.FALSE;
          }
          catch (JSONException | IOException e)
          {
            // An unreadable body is only logged; the list is not reloaded.
            CardManageFragment.this.isLoading = Boolean.FALSE;
            e.printStackTrace();
          }
        }
      });
      ArrayList params = new ArrayList<>();
      params.add(new BasicNameValuePair("appType", "ETSUS"));
      params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
      String[] pathParams = { String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo()), String.valueOf(card.spayCardNo) };
      request.method = method;
      if (method.equals("PUT"))
        request.send(2102, pathParams, params,
            RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildSpayJson(value, state).toString()), null);
      else
        request.send(2103, pathParams, params, null, null);
      request.execute();
      // The flag is raised only after execute returns.
      this.isLoading = Boolean.TRUE;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isLoading = Boolean.FALSE;
    }
  }

  /**
   * Fetches the card list as GET request 2100, whose path holds only the user number. With reload
   * true the adapter and offset are reset first, and the adapter is cleared again just before the
   * new cards are added, so it then holds only this response's cards.
   */
  private void loadCards(final boolean reload)
  {
    // Reloading starts the list over from the first card
    if (reload)
    {
      this.cardAdapter.clear();
      this.pageInfo.offset = 0;
    }
    try
    {
      ApiRequest request = new ApiRequest(getActivity(), reload, new ApiRequest.ApiCallback()
      {
        @Override
        public void onFailure(IOException e)
        {
          CardManageFragment.this.swipeRefresh.setRefreshing(false);
          CardManageFragment.this.isLoading = Boolean.FALSE;
        }

        @Override
        public void onResponse(Response response) throws Exception
        {
          try
          {
            JSONObject object = new JSONObject(response.body().string());
            if (!object.isNull("code"))
            {
              ApiRequest.showError(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "",
                  CardManageFragment.this.getActivity());
            }
            else
            {
              ResponseParser.getTotalCount(object);
              ArrayList cards = ResponseParser.parseSpayInfoList(object);
              if (reload)
                CardManageFragment.this.cardAdapter.clear();
              if (cards.size() > 0)
                CardManageFragment.this.cardAdapter.addItems(cards);
              // SelectionCache.replaceAll gets this response's cards, even when the list is empty.
              SelectionCache.replaceAll(cards);
              CardManageFragment.this.cardAdapter.notifyDataSetChanged();
              // Paging example: a reload returning 5 cards sets index to 5, offset to 0+5 = 5 and
              // count to 5; an empty response leaves count at 0.
              CardManageFragment.this.pageInfo.index = cards.size();
              CardManageFragment.this.pageInfo.offset += CardManageFragment.this.pageInfo.index;
              CardManageFragment.this.pageInfo.count = CardManageFragment.this.pageInfo.offset;
              // Count 0 shows the empty layout and hides the auto-payment text and the second add
              // button; any positive count does the reverse.
              CardManageFragment.this.emptyLayout.setVisibility(CardManageFragment.this.pageInfo.count <= 0 ? View.VISIBLE : View.GONE);
              CardManageFragment.this.autoPaymentText.setVisibility(CardManageFragment.this.pageInfo.count <= 0 ? View.GONE : View.VISIBLE);
              CardManageFragment.this.addCardButton2.setVisibility(CardManageFragment.this.pageInfo.count > 0 ? View.VISIBLE : View.GONE);
            }
            // The spinner is stopped and the flag cleared on error-code responses, parse failures
            // and network failures alike.
            CardManageFragment.this.isLoading = Boolean.FALSE;
            CardManageFragment.this.swipeRefresh.setRefreshing(false);
          }
          catch (JSONException | IOException e)
          {
            CardManageFragment.this.swipeRefresh.setRefreshing(false);
            CardManageFragment.this.isLoading = Boolean.FALSE;
            e.printStackTrace();
          }
        }
      });
      ArrayList params = new ArrayList<>();
      params.add(new BasicNameValuePair("appType", "ETSUS"));
      params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
      String[] pathParams = { String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo()) };
      request.method = "GET";
      request.send(2100, pathParams, params, null, null);
      request.execute();
      this.isLoading = Boolean.TRUE;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isLoading = Boolean.FALSE;
    }
  }

  private void openAddCardWeb()
  {
    Intent intent = new Intent(getContext(), ActSeeonWebView.class);
    // The page address is UrlConfig entry 13, with the session authKey appended as a query
    // parameter.
    intent.putExtra("url", UrlConfig.getInstance(getContext()).getUrl(13) + "?authKey=" + AppPrefs.getUserSession(getContext()).getAuthKey());
    intent.putExtra("title", "");
    intent.putExtra("EXTRA_TOPTITLE", true);
    intent.putExtra("EXTRA_CONTROLLER", false);
    intent.putExtra("EXTRA_IS_PAYMENT", false);
    // Started through the activity, so its result with request code 0 reaches the activity's
    // onActivityResult rather than this fragment's.
    getActivity().startActivityForResult(intent, 0);
    ScreenTracker.trackScreen(getActivity(), R.string.screen_web_spay_add);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  /**
   * Lets the host reload the list from the first card.
   */
  public void refresh()
  {
    loadCards(true);
  }

  @Override
  public void onPageShown(int value)
  {
  }

  @Override
  public void onClick(View view)
  {
    // Clicks are ignored whenever PointFormatter.shouldAllowClick returns false.
    if (!PointFormatter.shouldAllowClick())
      return;
    switch (view.getId())
    {
    // Both add-card buttons open the same web page.
    case R.id.ivAddCard:
    case R.id.ivAddCard2:
      openAddCardWeb();
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = View.inflate(getActivity(), R.layout.frag_siksin_pay_card_manage, null);
    this.swipeRefresh = ((SwipeRefreshLayout)view.findViewById(R.id.lySwipe));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.recyclerView));
    this.autoPaymentText = ((TextView)view.findViewById(R.id.tvAutoPaymentSet));
    this.emptyLayout = ((ConstraintLayout)view.findViewById(R.id.clEmpty));
    this.addCardButton = ((ImageView)view.findViewById(R.id.ivAddCard));
    this.addCardButton2 = ((ImageView)view.findViewById(R.id.ivAddCard2));
    // The views must be bound before setupViews and loadCards, since both use these fields at
    // once.
    setupViews();
    loadCards(true);
    return view;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
