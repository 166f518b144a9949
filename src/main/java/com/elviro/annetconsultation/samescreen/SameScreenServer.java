package com.elviro.annetconsultation.samescreen;

import com.elviro.annetconsultation.jni.DcmtkJni;

public class SameScreenServer {
    private static SameScreenServer instance=new SameScreenServer();
    /**
     * This static flag is shared by all callers and is changed only by setResponseState.
     */
    private static Boolean isSameScreenServerIng=false;
    public static SameScreenServer getInstance(){
        return instance;
    }

    /**
     * @param hostAddr 服务器IP
     * @param nport 端口
     * @param nReConnectNum 重连次数
     * @param nipv 本机IP网络类型
     * @return true:初始化成功,false:初始化失败
     */
    public boolean startConnectServer(String hostAddr,int nport,int nReConnectNum,int nipv){
        // Each call builds a fresh DcmtkJni, so this class keeps no native handle between calls.
        return  new DcmtkJni().InitRemoteInfo(hostAddr,nport,nReConnectNum,nipv);
    }
    /**
     * @param sSrcId 源Id
     * @param nPassword 密码
     * @param RoomId  房间Id
     * @param UserId 用户Id
     */
    public int EnterRemoteRoom(String sSrcId,String nPassword,String RoomId,String UserId){
        return  new DcmtkJni().EnterRemoteRoom(sSrcId,nPassword,RoomId,UserId);
    }
    /**
     * @return 　通知远程会诊服务器　本地是否进入会诊　状态
     */
    public boolean setMeetingState(boolean bEnter){
        return new DcmtkJni().RemoteMeeting(bEnter);
    }
    /**
     * @return 　通知远程会诊服务器　本地是否进入协助　状态
     */
    public boolean setResponseState(boolean bEnter){
        // The local flag follows bEnter only when the native call succeeds. A failed call keeps
        // the previous state.
        boolean succeeded=new DcmtkJni().RemoteResponse(bEnter);
        if (succeeded){
            isSameScreenServerIng=bEnter;

        }
        return  succeeded;
    }

    /**
     * @return 发送任务指令给服务端转发给所有协助端
     */
    public boolean SendSameScreenInfo(int taskLevel, int activityID, int action,String [] params){
        return new DcmtkJni().SendRemoteNetMsg(taskLevel,activityID,action,params);
    }
    /**
     * This reports the last state accepted by setResponseState. It is false until one succeeds
     * with true.
     */
    public boolean getIsSameScreenServerIng(){
        if (isSameScreenServerIng){
            return true;
        }else {
            return  false;
        }
    }
}
