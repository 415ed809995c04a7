/*
 * Builds a bottom-anchored dialog where the user picks product options and a quantity, then hands
 * the chosen SKU to ProductDetailFragment to add it to the cart, to buy it, or opens
 * LoginActivity. show() runs createDialog, which inflates the layout, fills prices from
 * ProductDetails according to isRent, and adds one RadioGroup per attribute through
 * setStandLayout. Every option change writes selectID and selectData into mAttribute and calls
 * updateInfor(0). That call joins the selected IDs into a key for ProductSkuDtoMap and refreshes
 * price, image, stock and sku_id. Buttons route through onClick to checkStock for quantity and to
 * nextAction, which re-validates with updateInfor(1) and reuses the sku_id stored by the last
 * refresh.
 */
package com.beldabex.zukelai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.bean.AttrOption;
import com.beldabex.zukelai.bean.Attribute;
import com.beldabex.zukelai.bean.ProductDetails;
import com.beldabex.zukelai.fragment.ProductDetailFragment;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProDetailsDialog implements View.OnClickListener
{
  /**
   * Values for model: NORMAL shows both the add and buy buttons, while ADD_PRO and BUY_PRO hide
   * the buy button and relabel the add button as the confirm action, which then adds to the cart
   * or buys.
   */
  public static final int NORMAL = 0;
  public static final int ADD_PRO = 1;
  public static final int BUY_PRO = 2;
  /**
   * Attributes in display order, shared by setStandLayout, updateInfor and nextAction; each
   * entry's selectID and selectData hold the current choice, and a selectID below zero or a null
   * selectData means nothing is chosen yet.
   */
  public List<Attribute> mAttribute;


  //==================View属性
  private ImageView mIv_icon;
  private TextView mTv_depreciationValue;
  private TextView mTv_depreciationInfor;
  private LinearLayout mLl_sta;
  private TextView mTv_reduceNum;
  private TextView mTv_num;
  private TextView mTv_add;
  private TextView mTv_buy;
  private TextView mTv_addNum;

  //==========一般属性
  private int style;
  private ProductDetailFragment mFragment;
  private Dialog dialog;
  private ProductDetails mProductDetails;
  /**
   * One of NORMAL, ADD_PRO or BUY_PRO; it decides the button labels and what dialog_add and
   * dialog_buy do.
   */
  private int model;
  private DecimalFormat decimalFormat;
  /**
   * Option ID selected in the first attribute, set by updateInfor and passed to toBuy for rentals.
   */
  private int rentDateID;
  /**
   * ID of the SKU matching the current selection, written only by updateInfor(0), so it reflects
   * the last successful refresh.
   */
  private int sku_id;

  public ProDetailsDialog(ProductDetailFragment fragment, int style, int model, ProductDetails productDetails)
  {
    mFragment = fragment;
    this.style = style;
    this.model = model;
    mProductDetails = productDetails;
  }

  /**
   * Creates a fresh Dialog and view on every call and reads getActivity(), so the fragment must be
   * attached.
   */
  private void createDialog()
  {
    dialog = new Dialog(mFragment.getActivity(), style);
    LayoutInflater localLayoutInflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = localLayoutInflater.inflate(R.layout.product_classify_dialog, null);
    initDialgView(dialogView);

    // Anchors the window to the bottom at full width, with its height following the content.
    WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
    localLayoutParams.gravity = Gravity.BOTTOM;
    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // The view's minimum width is set to the display width so the content stretches across the
    // window.
    int screenWidth = mFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
    dialogView.setMinimumWidth(screenWidth);
    dialog.onWindowAttributesChanged(localLayoutParams);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // The later setCanceledOnTouchOutside(true) takes effect, so both back and a touch outside
    // close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setContentView(dialogView);
  }


  private void initDialgView(View dialogView)
  {
    // Always prints two decimals: 12.5 becomes "12.50" and 0.5 becomes "0.50".
    decimalFormat = new DecimalFormat("######0.00");

    mIv_icon = (ImageView) dialogView.findViewById(R.id.detail_dialog_image);
    // Assumes productImages has at least one entry; updateInfor later replaces this picture with
    // the SKU image.
    PicassoUtil.setImage(mProductDetails.ProductInfoDto.productImages.get(0).medium, mIv_icon);
    TextView mTv_depreciation = (TextView) dialogView.findViewById(R.id.depreciation);
    mTv_depreciationValue = (TextView) dialogView.findViewById(R.id.depreciation_value);
    mTv_depreciationInfor = (TextView) dialogView.findViewById(R.id.depreciation_infor);
    TextView mTv_pledge = (TextView) dialogView.findViewById(R.id.pledge);
    TextView mTv_pledgeValue = (TextView) dialogView.findViewById(R.id.pledge_value);
    TextView mTv_markprice = (TextView) dialogView.findViewById(R.id.markprice);
    TextView mTv_markpriceValue = (TextView) dialogView.findViewById(R.id.markprice_value);
    LinearLayout mLl_markPrice = (LinearLayout) dialogView.findViewById(R.id.ll_markprice);
    mLl_sta = (LinearLayout) dialogView.findViewById(R.id.pro_standard);
    mTv_reduceNum = (TextView) dialogView.findViewById(R.id.reduce_num);
    RadioButton mRb_rent = (RadioButton) dialogView.findViewById(R.id.rent);
    RadioButton mRb_buy = (RadioButton) dialogView.findViewById(R.id.buy);

    // Rental: the first row shows the initial daily rent, the second the first SKU's deposit, and
    // the third the market price struck through.
    if (mProductDetails.isRent)
    {
      //设置租期
      mTv_depreciationValue.setText("￥" + decimalFormat.format(mProductDetails.initRentPrice) + "/天");
      mTv_pledgeValue.setText("￥" + decimalFormat.format(mProductDetails.ProductInfoDto.skuResource.get(0).deposit));

      mTv_markpriceValue.setText("￥" + decimalFormat.format(mProductDetails.ProductInfoDto.marketPrice));
      mTv_markpriceValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

      mRb_rent.setVisibility(View.VISIBLE);
      mRb_buy.setVisibility(View.GONE);
      mRb_rent.setChecked(true);
    } else
    {
      // Sale: the same two rows are relabelled so the first shows the struck-through market price
      // in grey and the second shows the first SKU's price in red, and the market price row is
      // hidden.
      mTv_depreciation.setText("市场价");
      mTv_pledge.setText("会员价");
      mLl_markPrice.setVisibility(View.GONE);
      mTv_depreciationValue.setText("￥" + decimalFormat.format(mProductDetails.ProductInfoDto.marketPrice));
      mTv_depreciationValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
      mTv_depreciationValue.setTextColor(UIUtils.getColor(R.color.color_999));
      mTv_pledgeValue.setText("￥" + decimalFormat.format(mProductDetails.ProductInfoDto.skuResource.get(0).price));
      mTv_pledgeValue.setTextColor(UIUtils.getColor(R.color.red));

      mRb_rent.setVisibility(View.GONE);
      mRb_buy.setVisibility(View.VISIBLE);
      mRb_buy.setChecked(true);
    }

    //设置栏目
    setStandLayout();

    //对不同模式下的View进行处理
    mTv_add = (TextView) dialogView.findViewById(R.id.dialog_add);
    mTv_buy = (TextView) dialogView.findViewById(R.id.dialog_buy);
    mTv_addNum = (TextView) dialogView.findViewById(R.id.add_num);
    mTv_num = (TextView) dialogView.findViewById(R.id.num);

    // With stock the quantity starts at 1; without stock it is 0 and both quantity buttons are
    // disabled so it cannot change.
    if (mProductDetails.tock > 0)
    {
      mProductDetails.proNum = 1;
    } else
    {
      mProductDetails.proNum = 0;
      mTv_reduceNum.setEnabled(false);
      mTv_addNum.setEnabled(false);
    }
    mTv_num.setText(Integer.toString(mProductDetails.proNum));

    // 1 is the lowest quantity while in stock, so decreasing starts disabled.
    if (mProductDetails.proNum == 1)
    {
      mTv_reduceNum.setEnabled(false);
    }

    TextView mTv_rentLimit = (TextView) dialogView.findViewById(R.id.rent_limit);

    // In ADD_PRO and BUY_PRO only one confirm button remains; for rentals the quantity is also
    // locked and the rent limit text is shown.
    if (model == ADD_PRO || model == BUY_PRO)
    {
      mTv_buy.setVisibility(View.GONE);
      mTv_add.setText("确定");
      if (mProductDetails.isRent)
      {
        mTv_rentLimit.setVisibility(View.VISIBLE); //显示是否限租
        mTv_addNum.setEnabled(false);
        mTv_reduceNum.setEnabled(false);
      }
    } else if (model == NORMAL)
    {
      // In NORMAL mode the buy button's label depends on isRent, and rentals again lock the
      // quantity at its starting value.
      if (mProductDetails.isRent)
      {
        mTv_buy.setText("立即租赁");
        mTv_rentLimit.setVisibility(View.VISIBLE); //显示是否限租
        mTv_addNum.setEnabled(false);
        mTv_reduceNum.setEnabled(false);
      } else
      {
        mTv_buy.setText("立即购买");
      }
    }
    ImageView mIv_canel = (ImageView) dialogView.findViewById(R.id.dialog_canel);


    // Refreshes price, image, stock and sku_id when every attribute already has a preselected
    // option; otherwise it returns false without a toast.
    updateInfor(0);

    //绑定监听事件
    mTv_add.setOnClickListener(this);
    mTv_buy.setOnClickListener(this);
    mTv_addNum.setOnClickListener(this);
    mTv_reduceNum.setOnClickListener(this);
    mIv_canel.setOnClickListener(this);

  }

  //==================生成规格列表
  private void setStandLayout()
  {
    //先对attributeSku进行排序
    if (mAttribute == null)
    {
      mAttribute = new ArrayList<>();
    }

    // The attribute with id 35 is inserted at index 0 and the others keep their order; updateInfor
    // uses the index 0 choice for the rent text and rentDateID.
    for (Attribute attribute : mProductDetails.ProductInfoDto.attributeSku)
    {
      if (attribute.id == 35)
      {
        mAttribute.add(0, attribute);
      } else
      {
        mAttribute.add(attribute);
      }
    }

    for (int i = 0; i < mAttribute.size(); i++)
    {
      // One row per attribute, holding a name label and a RadioGroup of its options.
      View view = UIUtils.inflate(R.layout.item_prodetail_dialog);
      TextView mTv_proName = (TextView) view.findViewById(R.id.pro_para_name);
      mTv_proName.setText(mAttribute.get(i).name);
      RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.pro_para_rg);
      List<AttrOption> attrOption = mAttribute.get(i).attrOption;
      for (int j = 0; j < attrOption.size(); j++)
      {
        // Each button's tag is "optionId:optionText", for example "12:Red", so the listener can
        // recover both values from the button alone.
        RadioButton radioButton = createRadioButton(attrOption.get(j).option,
                attrOption.get(j).id + ":" + attrOption.get(j).option);
        radioGroup.addView(radioButton);

        // Preselects the option matching selectID; this runs before the listener is attached, so
        // it does not trigger updateInfor.
        if (mAttribute.get(i).selectID == attrOption.get(j).id)
        {
          ((RadioButton) radioGroup.getChildAt(j)).setChecked(true);
        }
      }

      // Copied to a final local so the anonymous listener can capture the row index.
      final int finalI = i;
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
          // Splitting "12:Red" on ':' gives selectID 12 and selectData "Red"; any change then
          // refreshes the display through updateInfor(0).
          String id = (String) group.findViewById(checkedId).getTag();
          String[] ss = id.split(":");
          mAttribute.get(finalI).selectID = Integer.parseInt(ss[0]);
          mAttribute.get(finalI).selectData = ss[1];
          LogUtils.d("CESHI", "id" + id);
          updateInfor(0);
        }
      });
      // Rows are inserted at position i, matching the order of mAttribute.
      mLl_sta.addView(view, i);
    }
  }

  /**
   * type 0 validates and refreshes the display and SKU state; type 1 only validates and shows a
   * toast for the first unselected attribute. Returns false at the first attribute without a
   * choice, true otherwise.
   */
  private boolean updateInfor(int type)
  {

    StringBuffer stringBuffer = new StringBuffer();

    String rentData = null;
    //更新Sku_id以及Sku
    for (int i = 0; i < mAttribute.size(); i++)
    {
      if (mAttribute.get(i).selectID < 0 || mAttribute.get(i).selectData == null)
      {
        if (type == 1)
        {
          ToastUtil.toast("请选择" + mAttribute.get(i).name);
        }
        return false;
      }

      // Builds the SKU key by joining the selectIDs with ':' in mAttribute order, so choices 7 and
      // 12 give "7:12".
      if (i > 0)
      {
        stringBuffer.append(":");
      }
      if (i == 0)
      {
        rentData = mAttribute.get(i).selectData;
        rentDateID = mAttribute.get(i).selectID;
      }
      stringBuffer.append(mAttribute.get(i).selectID);
    }

    Map<String, ProductDetails.ProductSkuMapInfor> productSkuMap = mProductDetails.ProductSkuDtoMap;
    // Assumes every complete combination of choices is a key of ProductSkuDtoMap.
    ProductDetails.ProductSkuMapInfor productSkuMapInfor = productSkuMap.get(stringBuffer.toString());

    if (type == 0)
    {
      if (mProductDetails.isRent)
      {
        // rentPrice is held as a string in the map entry, so it is parsed here.
        double rentPrice = Double.parseDouble(productSkuMapInfor.rentPrice);
        //更新价格和图片
        stringBuffer.setLength(0);
        stringBuffer.append("租期");

        if (rentData == null)
        {
          return false;
        }

        stringBuffer.append(rentData);
        stringBuffer.append(",共计￥");
        stringBuffer.append("<font color=\"#ff0000\">");
        stringBuffer.append(decimalFormat.format(rentPrice));
        stringBuffer.append(" </font>");
        stringBuffer.append("从押金中扣除");
        mTv_depreciationInfor.setText(Html.fromHtml(stringBuffer.toString()));
        mTv_depreciationInfor.setVisibility(View.VISIBLE);

        // The daily price is the total rent divided by rentDays: 30.00 over 3 days shows
        // "￥10.00/天".
        double price = rentPrice / productSkuMapInfor.rentDays;
        mTv_depreciationValue.setText("￥" + decimalFormat.format(price) + "/天");
      }
      PicassoUtil.setImage("http://img.shop.example" + productSkuMapInfor.image, mIv_icon);
      // Stock and sku_id now follow the selected SKU; checkStock and nextAction read them.
      mProductDetails.tock = productSkuMapInfor.stock;
      sku_id = productSkuMapInfor.id;
    }

    return true;
  }


  public void show()
  {
    createDialog();
    dialog.show();
  }

  public void dimiss()
  {
    // The null check covers calls made before show() has created the dialog.
    if (dialog != null)
    {
      dialog.dismiss();
    }
  }

  /**
   * 创建RatioButton
   */
  private RadioButton createRadioButton(String text, String tag)
  {
    // Inflated from a shared layout so every option button has the same style.
    RadioButton radioButton = (RadioButton) UIUtils.inflate(R.layout.radiobutton);
    radioButton.setText(text);
    radioButton.setTag(tag);
    return radioButton;
  }


  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.dialog_canel:
        dimiss();
        break;
      // The quantity changes first and is then clamped or reported by checkStock.
      case R.id.reduce_num:
        mProductDetails.proNum--;
        checkStock();
        break;
      case R.id.add_num:
        mProductDetails.proNum++;
        checkStock();
        break;
      case R.id.dialog_add:
        // NORMAL and ADD_PRO add to the cart through nextAction(0), and BUY_PRO buys through
        // nextAction(1).
        if (model == ProDetailsDialog.NORMAL)
        {
          nextAction(0);
        } else if (model == ProDetailsDialog.ADD_PRO)
        {
          nextAction(0);
        } else if (model == ProDetailsDialog.BUY_PRO)
        {
          nextAction(1);
        }
        break;
      case R.id.dialog_buy:
        // The buy button is visible only in NORMAL mode, and only there does it buy.
        if (model == ProDetailsDialog.NORMAL)
        {
          nextAction(1);
        }
        break;
      default:
    }
  }

  private void checkStock()
  {
    // Keeps decreasing disabled at quantity 1 and rolls back any step past the stock: with tock 3,
    // reaching 4 shows the limit toast and returns to 3. With no stock it only logs, then shows
    // proNum as it stands.
    if (mProductDetails.tock > 0)
    {
      if (mProductDetails.proNum == 1)
      {
        mTv_reduceNum.setEnabled(false);
      } else
      {
        mTv_reduceNum.setEnabled(true);
      }

      if (mProductDetails.proNum > mProductDetails.tock)
      {
        ToastUtil.toast("已达库存上限");
        mProductDetails.proNum--;
      }
    } else
    {
      LogUtils.d("CESHI", "数据不合法");
    }

    mTv_num.setText(Integer.toString(mProductDetails.proNum));
  }

  private void nextAction(int type)
  {

    // Runs only when updateInfor(1) confirms that every attribute has a choice; type 0 adds to the
    // cart and type 1 buys.
    if (updateInfor(1))
    {
      String token = SharedPreferencesUtil.getString("token", null);
      if (type == 0)
      {
        // Each attribute becomes "attrId:optionId:name:optionText", joined by ';', for example
        // "35:7:Size:L;2:12:Color:Red".
        StringBuffer sale_props = new StringBuffer();
        for (int i = 0; i < mAttribute.size(); i++)
        {

          if (i > 0)
          {
            sale_props.append(";");
          }
          sale_props.append(mAttribute.get(i).id).append(":").append(mAttribute.get(i).selectID).append(":")
                  .append(
                          mAttribute.get(i).name).append(":").append(mAttribute.get(i).selectData);
        }

        //向购物车添加数据
        if (mProductDetails.isRent)
        {
          // The last argument is "1" for a rental and "0" for a sale; adding to the cart does not
          // check the login token.
          mFragment.addProToShoppingCart(Integer.toString(sku_id), Integer.toString(mProductDetails.proNum),
                  sale_props.toString(), "1");
        } else
        {
          mFragment.addProToShoppingCart(Integer.toString(sku_id), Integer.toString(mProductDetails.proNum),
                  sale_props.toString(), "0");
        }
      } else if (type == 1)
      {
        // Buying needs a non-empty token from shared preferences; without one the user is sent to
        // LoginActivity instead.
        if (!TextUtils.isEmpty(token))
        {
          if (mProductDetails.isRent)
          {
            // Rentals pass the first attribute's option ID as rentDateID, while sales pass "0".
            mFragment.toBuy(Integer.toString(sku_id), Integer.toString(mProductDetails.proNum),
                    Integer.toString(rentDateID), "1");
          } else
          {
            mFragment.toBuy(Integer.toString(sku_id), Integer.toString(mProductDetails.proNum), "0", "0");
          }
        } else
        {
          //去登陆
          Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
          mFragment.getActivity().startActivity(intent);
        }
      }
    }
  }
}
