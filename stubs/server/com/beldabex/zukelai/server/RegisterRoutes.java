/*
 * 后端替身（stubs/server）· 账户安全的接口：注册三步、找回密码、修改密码、换绑手机、设置密码并绑定手机、图片验证码。
 * 短信验证码经 State.sendSmsCode / useSmsCode（每号每天至多 4 条 P00411，10 分钟内有效 LR0011，不符 LR0010），
 * 图片验证码按 device_id 存在 State 里；密码都是 App 用 RSAUtils.PublicKey 加密的密文。
 */
package com.beldabex.zukelai.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

public class RegisterRoutes {

    private final State mState;

    public RegisterRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 注册第一步：手机号未注册才可继续
        server.route("/apis/register/ismember.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                if (mState.userByMobile(req.param("loginname")) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                return Reply.ok("");
            }
        });
        server.route("/apis/register/sendcode.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                if (mobile != null && mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                return sendCode(mobile);
            }
        });
        // 注册：核对验证码后建会员（不登录）
        server.route("/apis/register/register.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                if (mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                String password = State.decryptPassword(req.param("password"));
                if (password == null) {
                    return Reply.error(Reply.FAILED, "密码格式不正确");
                }
                String error = mState.useSmsCode(mobile, req.param("mobilecode"));
                if (error != null) {
                    return codeError(error);
                }
                mState.addUser(mobile, password);
                return Reply.ok("");
            }
        });

        // 找回密码：发验证码 → 核对验证码 → 设新密码
        server.route("/apis/findpsw/sendMessage.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                if (mobile != null && mState.userByMobile(mobile) == null) {
                    return Reply.error("LR0005", "用户不存在");
                }
                return sendCode(mobile);
            }
        });
        server.route("/apis/findpsw/pswTwo.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                if (mState.userByMobile(mobile) == null) {
                    return Reply.error("LR0005", "用户不存在");
                }
                String error = mState.useSmsCode(mobile, req.param("mobilecode"));
                if (error != null) {
                    return codeError(error);
                }
                mState.markVerified("findpsw:" + mobile);
                return Reply.ok("");
            }
        });
        server.route("/apis/findpsw/pswThree.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                State.User user = mState.userByMobile(mobile);
                if (user == null) {
                    return Reply.error("LR0005", "用户不存在");
                }
                String password = State.decryptPassword(req.param("password"));
                if (password == null) {
                    return Reply.error(Reply.FAILED, "密码格式不正确");
                }
                if (!mState.takeVerified("findpsw:" + mobile)) {
                    return Reply.error(Reply.FAILED, "请先验证手机号");
                }
                synchronized (mState) {
                    user.password = password;
                }
                return Reply.ok("");
            }
        });

        // 修改密码：核对原密码
        server.routeLogin("/apis/member/changePsw.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.User user = mState.user(req.uid());
                String oldPassword = State.decryptPassword(req.param("oldpassword"));
                if (oldPassword == null || !oldPassword.equals(user.password)) {
                    return Reply.error("PSW001", "原始密码不正确");
                }
                String password = State.decryptPassword(req.param("newpassword"));
                if (password == null) {
                    return Reply.error(Reply.FAILED, "密码格式不正确");
                }
                synchronized (mState) {
                    user.password = password;
                }
                return Reply.ok("");
            }
        });

        // 换绑手机：验证原手机 → 给新手机发验证码 → 核对后换号
        server.routeLogin("/apis/member/sendMsg.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return sendCode(mState.user(req.uid()).mobile);
            }
        });
        server.routeLogin("/apis/member/mobileOne.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String error = mState.useSmsCode(mState.user(req.uid()).mobile, req.param("mobilecode"));
                if (error != null) {
                    return codeError(error);
                }
                mState.markVerified("mobile:" + req.uid());
                return Reply.ok("");
            }
        });
        server.routeLogin("/apis/member/sendMsgNewMobile.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("newmobile");
                if (mobile != null && mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                return sendCode(mobile);
            }
        });
        server.routeLogin("/apis/member/mobileTwo.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("newmobile");
                if (mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                String error = mState.useSmsCode(mobile, req.param("mobilecode"));
                if (error != null) {
                    return codeError(error);
                }
                if (!mState.takeVerified("mobile:" + req.uid())) {
                    return Reply.error(Reply.FAILED, "请先验证原手机号");
                }
                synchronized (mState) {
                    mState.user(req.uid()).mobile = mobile;
                }
                return Reply.ok("");
            }
        });

        // 设置密码并绑定手机（没有手机和密码的账户）：图片验证码 → 短信验证码 → 设密码，奖励 100 积分
        server.route("/apis/captcha/createcaptcha.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) throws Exception {
                return Reply.bytes("image/png", draw(mState.newCaptcha(req.param("device_id", ""))));
            }
        });
        server.routeLogin("/apis/member/sendnewmobile.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String mobile = req.param("mobile");
                if (!mState.captchaMatches(req.param("device_id", ""), req.param("captcha"))) {
                    return Reply.error("LR0007", "图片验证码不正确");
                }
                if (mobile != null && mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                return sendCode(mobile);
            }
        });
        server.routeLogin("/apis/member/setPsw.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.User user = mState.user(req.uid());
                String mobile = req.param("mobile");
                if (user.password != null && !user.password.isEmpty()) {
                    return Reply.error(Reply.FAILED, "已设置过密码");
                }
                if (!mState.captchaMatches(req.param("device_id", ""), req.param("captcha"))) {
                    return Reply.error("LR0007", "图片验证码不正确");
                }
                if (mState.userByMobile(mobile) != null) {
                    return Reply.error("LR0001", "该手机号已注册");
                }
                String password = State.decryptPassword(req.param("password"));
                if (password == null) {
                    return Reply.error(Reply.FAILED, "密码格式不正确");
                }
                String error = mState.useSmsCode(mobile, req.param("vcode"));
                if (error != null) {
                    return codeError(error);
                }
                synchronized (mState) {
                    user.mobile = mobile;
                    user.password = password;
                    mState.addScore(user.uid, 100, "设置密码并绑定手机");
                }
                return Reply.ok("");
            }
        });
    }

    /** 发短信验证码：没有手机号 LR0002，当天已满 P00411 */
    private Reply sendCode(String mobile) {
        if (mobile == null) {
            return Reply.error("LR0002", "手机号为空");
        }
        if (mState.sendSmsCode(mobile) == null) {
            return Reply.error("P00411", "每天获取验证码次数不得大于" + State.SMS_PER_DAY + "次");
        }
        return Reply.ok("");
    }

    private static Reply codeError(String code) {
        return Reply.error(code, "LR0010".equals(code) ? "短信验证码错误" : "短信验证码已过期");
    }

    /** 画出图片验证码：白底上的 4 个字符和几条干扰线 */
    private static byte[] draw(String text) throws Exception {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
        }
        g.setColor(new Color(40, 60, 160));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(text, 14, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
