/*
 * 后端替身（stubs/server）· 收货地址的接口：列表、新建、修改、删除。
 * 列表回复与 ShoppingAddressActivity.fillView 的读法对应（data.count、data.left、data.addresses），
 * 每个地址是 bean/AddressBean 的字段；省市区由 State.areaPath 查 assets/id.txt 的同一份表。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers list, add, update and delete routes for a member's delivery addresses, which are kept
 * in the shared State. Add and update share save, which checks the receiver fields and the
 * district, then fills and stores the address under a lock on State. bean turns a stored address
 * into the reply map, with province and city ids taken from the area path.
 */
public class AddressRoutes {
    private final State mState;

    public AddressRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 地址列表：已保存个数、还能保存的个数、地址
        server.routeLogin("/apis/area/listAll.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (State.Address a : mState.addresses(req.uid())) {
                    list.add(bean(mState, a));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("count", String.valueOf(list.size()));
                data.put("left", String.valueOf(State.MAX_ADDRESSES - list.size()));
                data.put("addresses", list);
                return Reply.ok(data);
            }
        });
        // 新建
        server.routeLogin("/apis/area/add.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Address a = new State.Address();
                a.uid = req.uid();
                return save(req, a);
            }
        });
        // 修改：receiver_id 为地址 id
        server.routeLogin("/apis/area/update.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Address a = mState.address(req.uid(), req.intParam("receiver_id", 0));
                return a == null ? Reply.error(Reply.FAILED, "地址不存在") : save(req, a);
            }
        });
        // 删除：删掉的是默认地址时另一个成为默认
        server.routeLogin("/apis/area/del.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                if (!mState.removeAddress(req.uid(), req.intParam("address_id", 0))) {
                    return Reply.error(Reply.FAILED, "地址不存在");
                }
                return Reply.ok("");
            }
        });
    }

    private Reply save(Request req, State.Address a) {
        String name = req.param("receiver_name");
        String phone = req.param("receiver_phone");
        String address = req.param("receiver_address");
        String district = req.param("district_id");
        if (name == null || phone == null || address == null) {
            return Reply.error(Reply.FAILED, "收件人信息不完整");
        }
        if (mState.areaPath(district) == null) {
            return Reply.error(Reply.FAILED, "收件区域不存在");
        }
        synchronized (mState) {
            a.consignee = name;
            a.mobile = phone;
            a.address = address;
            a.districtId = district;
            a.isDefault = "1".equals(req.param("is_default"));
            if (!mState.saveAddress(a)) {
                return Reply.error(Reply.FAILED, "最多只能保存" + State.MAX_ADDRESSES + "个收货地址");
            }
        }
        return Reply.ok("");
    }

    /** bean/AddressBean：address 与 summary 都是省市区加详细地址（编辑页从 address 里去掉 area_name 得到详细地址） */
    static Map<String, Object> bean(State state, State.Address a) {
        State.Area[] path = state.areaPath(a.districtId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("consignee", a.consignee);
        m.put("phone", a.mobile);
        m.put("area", a.districtId);
        m.put("area_name", a.areaName);
        m.put("address", a.areaName + a.address);
        m.put("summary", a.areaName + a.address);
        m.put("is_default", a.isDefault ? "1" : "0");
        m.put("receiver_province_id", String.valueOf(path[0].value));
        m.put("receiver_city_id", String.valueOf(path[1].value));
        m.put("receiver_district_id", a.districtId);
        m.put("member", a.uid);
        return m;
    }
}
